-- Tables of the ACS (MariaDB). Load into an empty database, e.g. myacs:
--   mysql -uroot -e 'CREATE DATABASE IF NOT EXISTS myacs' && mysql -uroot myacs < src/main/resources/schema.sql

CREATE TABLE IF NOT EXISTS `tbl_acs_config` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `server_ip` VARCHAR(64),
  `server_type` VARCHAR(32) NOT NULL,
  `stun_port` VARCHAR(16),
  `ssh_user` VARCHAR(64),
  `ssh_pwd` VARCHAR(128),
  `ssh_host` VARCHAR(128),
  `ssh_port` INT,
  `tunnel_sub_domain` VARCHAR(128),
  `tunnel_http_srv` VARCHAR(256),
  `cpe_req_user` VARCHAR(64),
  `cpe_req_pwd` VARCHAR(128)
);

CREATE TABLE IF NOT EXISTS `tbl_acs_device` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `sn` VARCHAR(64) NOT NULL UNIQUE,
  `mac` VARCHAR(32),
  `model` VARCHAR(64),
  `firmware` VARCHAR(64),
  `hardware` VARCHAR(64),
  `sys_ver` VARCHAR(64),
  `sys_web` VARCHAR(64),
  `app_ver` VARCHAR(64),
  `app_web` VARCHAR(64),
  `auth_code` VARCHAR(128),
  `auth_type` VARCHAR(32),
  `state` VARCHAR(32),
  `trigger_event` INT NOT NULL DEFAULT 0,
  `event` VARCHAR(512),
  `url_req` VARCHAR(256),
  `gmt_create` BIGINT NOT NULL DEFAULT 0,
  `gmt_last` BIGINT NOT NULL DEFAULT 0,
  `abandon` INT NOT NULL DEFAULT 0,
  `gps` VARCHAR(8),
  `pn` VARCHAR(64),
  `uptime` VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS `tbl_acs_device_config_file` (
  `sn` VARCHAR(64) NOT NULL PRIMARY KEY,
  `force_updating` VARCHAR(8),
  `update_time` BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `tbl_acs_file_task` (
  `task_id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `file_id` INT NOT NULL DEFAULT 0,
  `sn` VARCHAR(64) NOT NULL,
  `action` VARCHAR(16) NOT NULL,
  `task` VARCHAR(64) NOT NULL,
  `stage` VARCHAR(16) NOT NULL,
  `terminable` VARCHAR(8),
  `task_commander` BIGINT NOT NULL DEFAULT 0,
  `user` VARCHAR(64),
  `pass` VARCHAR(64),
  `create_time` BIGINT NOT NULL DEFAULT 0,
  `finish_time` BIGINT NOT NULL DEFAULT 0,
  `reason` VARCHAR(256)
);

CREATE TABLE IF NOT EXISTS `tbl_acs_delivery_file` (
  `file_id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `md5` VARCHAR(64),
  `expect` VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS `tbl_acs_device_gps` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `device_id` INT NOT NULL,
  `lat` FLOAT,
  `lng` FLOAT,
  `time` BIGINT,
  `speed` FLOAT
);

CREATE TABLE IF NOT EXISTS `tbl_acs_ssh_tunnel` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `sn` VARCHAR(64) NOT NULL UNIQUE,
  `ip` VARCHAR(64),
  `port` INT NOT NULL DEFAULT 0,
  `domain` VARCHAR(256),
  `state` VARCHAR(16),
  `ssh_enable` VARCHAR(16),
  `ssh_port` INT NOT NULL DEFAULT 0,
  `python_running` VARCHAR(8),
  `python_port` INT NOT NULL DEFAULT 0,
  `description` VARCHAR(256),
  `gmt_create` BIGINT NOT NULL DEFAULT 0,
  `gmt_expire` BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `tbl_acs_ssh_tunnel_port` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `ip` VARCHAR(64),
  `port` INT NOT NULL,
  `sn` VARCHAR(64),
  `state` VARCHAR(16) NOT NULL DEFAULT 'unused'
);

CREATE TABLE IF NOT EXISTS `tbl_acs_n2n_tunnel_config` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `super_ip` VARCHAR(64),
  `external_server` VARCHAR(64) NOT NULL DEFAULT 'unknown'
);

-- the row the start reads: the tunnel server stand-in (stubs/tunnel-server) on this machine
INSERT IGNORE INTO `tbl_acs_config` (`id`, `server_type`, `stun_port`, `ssh_user`, `ssh_pwd`, `ssh_host`,
  `ssh_port`, `tunnel_sub_domain`, `tunnel_http_srv`, `cpe_req_user`, `cpe_req_pwd`)
VALUES (1, 'cwmp', '3478', 'tunnel', 'tunnel', '127.0.0.1', 22, 'tunnel.localhost', 'http://127.0.0.1:18090',
  'cpe', 'cpe');

INSERT IGNORE INTO `tbl_acs_n2n_tunnel_config` (`id`, `super_ip`, `external_server`) VALUES (1, '', 'unknown');
