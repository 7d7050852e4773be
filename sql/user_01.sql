-- 用户数据库：用户表和注册、登录函数；密码以加盐的bcrypt散列存放（pgcrypto的crypt）
create extension if not exists pgcrypto;

create table users (
	username varchar primary key,
	password varchar not null
);

-- 注册；用户名已存在时不添加
create function sign_up(uname varchar, pwd varchar) returns varchar as $$
begin
	if exists (select 1 from users where username = uname) then
		return 'username already exists';
	end if;
	insert into users values (uname, pwd);
	return 'sign up successfully';
end;
$$ language plpgsql;

-- 登录；pwd为原密码，用存放的散列作盐再算一次，对上才成功
create function sign_in(uname varchar, pwd varchar) returns varchar as $$
	select case when exists (select 1 from users where username = uname and password = crypt(pwd, password))
		then 'sign in' else 'wrong username or password' end;
$$ language sql;
