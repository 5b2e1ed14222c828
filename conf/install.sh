#!/usr/bin/env bash
# インストール：MariaDB にデータベースと利用者を作り、スキーマとサンプルデータを入れ、
# 試用開始の記録（yscsinst.txt、1行目がインストール日 yyyyMMdd）を書く。
# リポジトリのトップで root として実行する。MariaDB は起動済みであること。
set -eu
cd "$(dirname "$0")/.."
mysql -e "CREATE DATABASE IF NOT EXISTS brisazo DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'brisazo'@'localhost' IDENTIFIED BY 'brisazo';
GRANT ALL ON brisazo.* TO 'brisazo'@'localhost';"
mysql brisazo < conf/schema.sql
mysql brisazo < conf/sample.sql
# 記録は初回だけ書く：書き直すと試用期間が延びてしまう
[ -f yscsinst.txt ] || date +%Y%m%d > yscsinst.txt
