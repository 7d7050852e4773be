-- 火车数据库：车站、车次经停、座位和车票，查询、订票、退票函数，以及一份小时刻表

create table station (
	station_id serial primary key,
	station_name varchar unique not null
);

-- 车次经停的站；position为沿线的次序，price为从始发站到此站的票价
create table train_stop (
	train_num varchar,
	position int,
	station_id int not null references station,
	arrive_time time,
	depart_time time,
	price numeric not null,
	primary key (train_num, position)
);

create table seat (
	train_num varchar,
	seat_id varchar,
	primary key (train_num, seat_id)
);

-- 车票；status为booked或refunded
create table ticket (
	order_id serial primary key,
	order_time timestamp(0) not null,
	status varchar not null,
	username varchar not null,
	train_num varchar not null,
	seat_id varchar not null,
	travel_date date not null,
	start_station int not null,
	end_station int not null,
	start_position int not null,
	end_position int not null,
	total_price numeric not null
);

insert into station (station_name) values ('北京'), ('天津'), ('济南'), ('南京'), ('上海');

insert into train_stop values
	('G1', 1, 1, null, '08:00', 0),
	('G1', 2, 2, '08:35', '08:37', 55),
	('G1', 3, 3, '09:50', '09:52', 185),
	('G1', 4, 4, '11:40', '11:43', 445),
	('G1', 5, 5, '12:40', null, 553),
	('G3', 1, 1, null, '14:00', 0),
	('G3', 2, 3, '15:30', '15:32', 185),
	('G3', 3, 5, '18:50', null, 553),
	('D7', 1, 5, null, '09:00', 0),
	('D7', 2, 4, '10:30', '10:33', 90),
	('D7', 3, 3, '13:10', '13:13', 250),
	('D7', 4, 2, '14:40', null, 320);

insert into seat select t, s from unnest(array['G1', 'G3', 'D7']) t, unnest(array['01A', '01B', '01C']) s;

create function find_station(name varchar) returns int as $$
	select station_id from station where station_name = name;
$$ language sql;

-- 名字含有所给文字的车站
create function find_station_like(part text) returns table (station_name varchar) as $$
	select s.station_name from station s where strpos(s.station_name, part) > 0 order by s.station_id;
$$ language sql;

-- 先经过出发站、后经过到达站的所有车次
create function find_all_train(from_id int, to_id int)
	returns table (train_num varchar, depart_time time, arrive_time time, start_position int, end_position int) as $$
	select a.train_num, a.depart_time, b.arrive_time, a.position, b.position
	from train_stop a join train_stop b on b.train_num = a.train_num and b.position > a.position
	where a.station_id = from_id and b.station_id = to_id
	order by a.depart_time;
$$ language sql;

-- 该车次在这天、这一段上没有被订出的座位
create function empty_seat(train varchar, start_pos int, end_pos int, day date) returns table (seat_id varchar) as $$
	select s.seat_id from seat s
	where s.train_num = train and start_pos < end_pos and not exists (
		select 1 from ticket t
		where t.train_num = s.train_num and t.seat_id = s.seat_id and t.travel_date = day
			and t.status = 'booked' and t.start_position < end_pos and start_pos < t.end_position)
	order by s.seat_id;
$$ language sql;

-- 订票；车次不经过这一段或座位不空时拒绝
create function reserve_ticket(from_id int, to_id int, seat varchar, uname varchar, train varchar,
	day date, start_pos int, end_pos int) returns varchar as $$
declare
	fare numeric;
begin
	select b.price - a.price into fare
	from train_stop a join train_stop b on b.train_num = a.train_num
	where a.train_num = train and a.position = start_pos and a.station_id = from_id
		and b.position = end_pos and b.station_id = to_id and start_pos < end_pos;
	if fare is null then
		return 'the train does not run this way';
	end if;
	if not exists (select 1 from empty_seat(train, start_pos, end_pos, day) e where e.seat_id = seat) then
		return 'the seat is not available';
	end if;
	insert into ticket (order_time, status, username, train_num, seat_id, travel_date,
		start_station, end_station, start_position, end_position, total_price)
	values (clock_timestamp(), 'booked', uname, train, seat, day, from_id, to_id, start_pos, end_pos, fare);
	return 'reserve successfully';
end;
$$ language plpgsql;

-- 用户的所有车票，已订和已退
create function view_order(uname varchar) returns table (order_time timestamp(0), status varchar,
	total_price numeric, start_station varchar, end_station varchar, train_num varchar, seat_id varchar) as $$
	select t.order_time, t.status, t.total_price, a.station_name, b.station_name, t.train_num, t.seat_id
	from ticket t join station a on a.station_id = t.start_station join station b on b.station_id = t.end_station
	where t.username = uname
	order by t.order_id;
$$ language sql;

-- 退票：退掉用户所有已订的车票，座位随之空出
create function cancel(uname varchar) returns varchar as $$
begin
	update ticket set status = 'refunded' where username = uname and status = 'booked';
	if found then
		return 'cancel successfully';
	end if;
	return 'no ticket to cancel';
end;
$$ language plpgsql;
