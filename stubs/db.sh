#!/usr/bin/env bash
# Stand-in for the host's database: installs MariaDB (Debian package) when missing, starts it on
# localhost, recreates the database and user of stubs/core.properties, and loads the extension's
# schema and the stand-in host's tables.
set -euo pipefail
cd "$(dirname "$0")/.."
prop() { sed -n "s/^$1=//p" stubs/core.properties; }
DB=$(prop datasource.name); USER=$(prop datasource.user); PASS=$(prop datasource.password)
if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mariadbd-safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
    for _ in $(seq 1 60); do mariadb-admin ping --silent >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -uroot <<SQL
DROP DATABASE IF EXISTS \`$DB\`;
CREATE DATABASE \`$DB\` CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;
CREATE USER IF NOT EXISTS '$USER'@'localhost' IDENTIFIED BY '$PASS';
GRANT ALL ON \`$DB\`.* TO '$USER'@'localhost';
SQL
mariadb -uroot "$DB" < src/main/resources/sql/newsletter.sql
mariadb -uroot "$DB" < stubs/host.sql
