#!/usr/bin/env bash
# 启动本机的PostgreSQL 15，重建角色passenger和数据库train、user_01，并载入同名的sql文件；可重复运行
set -euo pipefail
cd "$(dirname "$0")"
command -v pg_ctlcluster >/dev/null || { apt-get update && apt-get install -y postgresql; }
pg_ctlcluster 15 main status >/dev/null || pg_ctlcluster 15 main start
su_psql() { runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 "$@"; }
su_psql -c "drop database if exists train with (force)" -c "drop database if exists user_01 with (force)" \
	-c "drop role if exists passenger" -c "create role passenger login password '<db-password>'"
for db in train user_01; do
	su_psql -c "create database $db owner passenger"
	PGPASSWORD='<db-password>' psql -q -v ON_ERROR_STOP=1 -h localhost -U passenger -d $db -f $db.sql
done
