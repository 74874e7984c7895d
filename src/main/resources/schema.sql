CREATE TABLE IF NOT EXISTS smart_data_task (
    tk_id INT AUTO_INCREMENT PRIMARY KEY,
    tk_name VARCHAR(100) NOT NULL UNIQUE,
    tk_cron VARCHAR(100) NOT NULL,
    tk_next_exe_time DATETIME,
    tk_swapped_primary_keys LONGTEXT,
    source_driver VARCHAR(255),
    source_url VARCHAR(500),
    source_user VARCHAR(100),
    source_password VARCHAR(100),
    source_sql TEXT,
    ds_source_charset VARCHAR(50),
    destination_driver VARCHAR(255),
    destination_url VARCHAR(500),
    destination_user VARCHAR(100),
    destination_password VARCHAR(100),
    destination_table VARCHAR(100),
    ds_destination_charset VARCHAR(50),
    col_relationship TEXT,
    rs_incorrect_data INT NOT NULL DEFAULT 0,
    opt_cfg_rs_num INT,
    opt_cfg_auto_manual INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS smart_data_task_err (
    e_id INT AUTO_INCREMENT PRIMARY KEY,
    e_task_id INT,
    e_msg TEXT,
    e_date_time DATETIME
);
