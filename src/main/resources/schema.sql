-- Every table the entities map, created when missing at each start; seed rows after the tables.

CREATE TABLE IF NOT EXISTS ball_bingo_rank (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  version BIGINT,
  player_name VARCHAR(64),
  score BIGINT,
  utype INT
);

-- nft tables
CREATE TABLE IF NOT EXISTS nft_activation_code (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  invite_code VARCHAR(64),
  time_out BIGINT,
  status INT,
  player_id BIGINT,
  player_name VARCHAR(64),
  admin_id BIGINT,
  admin_name VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS nft_bingo_player (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  player_id BIGINT,
  player_name VARCHAR(64),
  money INT,
  type INT,
  bingo_count INT,
  bindex INT
);

CREATE TABLE IF NOT EXISTS nft_cj_config (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  open INT,
  recharge INT,
  active_days INT
);

CREATE TABLE IF NOT EXISTS nft_cj_player (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  player_id BIGINT,
  player_name VARCHAR(64),
  spins INT,
  status INT
);

CREATE TABLE IF NOT EXISTS nft_currency_dic (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  name VARCHAR(64),
  rate VARCHAR(64),
  status INT
);

CREATE TABLE IF NOT EXISTS nft_deal (
  id VARCHAR(128) PRIMARY KEY,
  title VARCHAR(255),
  create_time BIGINT,
  image VARCHAR(1024),
  money VARCHAR(64),
  icons VARCHAR(64),
  duality VARCHAR(64),
  type VARCHAR(128),
  style VARCHAR(128),
  quality VARCHAR(128),
  exterior VARCHAR(128),
  desp TEXT,
  nft_from VARCHAR(255),
  nft_to VARCHAR(255),
  status INT
);

CREATE TABLE IF NOT EXISTS nft_deal2 (
  id VARCHAR(128) PRIMARY KEY,
  title VARCHAR(255),
  create_time BIGINT,
  image VARCHAR(1024),
  money VARCHAR(64),
  icons VARCHAR(64),
  duality VARCHAR(64),
  type VARCHAR(128),
  style VARCHAR(128),
  quality VARCHAR(128),
  exterior VARCHAR(128),
  desp TEXT,
  nft_from VARCHAR(255),
  nft_to VARCHAR(255),
  status INT
);

CREATE TABLE IF NOT EXISTS nft_detection (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  title VARCHAR(255),
  image_url VARCHAR(1024),
  author VARCHAR(128),
  status INT
);

CREATE TABLE IF NOT EXISTS nft_fire_back (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  player_id BIGINT,
  player_name VARCHAR(64),
  step INT,
  account_type INT,
  top_username VARCHAR(64),
  parent_username VARCHAR(64),
  super_tree VARCHAR(1024),
  type INT,
  money BIGINT,
  status INT,
  min BIGINT,
  max BIGINT,
  ymd VARCHAR(16),
  start_ymd VARCHAR(16)
);

CREATE TABLE IF NOT EXISTS nft_game (
  id BIGINT PRIMARY KEY,
  main VARCHAR(255),
  main_img VARCHAR(1024),
  guest VARCHAR(255),
  guest_img VARCHAR(1024),
  start_time BIGINT,
  end_time BIGINT,
  scorea VARCHAR(32),
  scoreb VARCHAR(32),
  t1_id VARCHAR(64),
  t2_id VARCHAR(64),
  status INT
);

CREATE TABLE IF NOT EXISTS nft_game2 (
  id BIGINT AUTO_INCREMENT PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS nft_invite_code (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  invite_code VARCHAR(64),
  time_out BIGINT,
  status INT,
  player_id BIGINT,
  player_name VARCHAR(64),
  plan_id BIGINT,
  admin_id BIGINT,
  admin_name VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS nft_logger_plan_income (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  player_id BIGINT,
  player_name VARCHAR(64),
  parent_id BIGINT,
  super_tree VARCHAR(1024),
  money BIGINT,
  order_money BIGINT,
  order_no VARCHAR(64),
  plan_id BIGINT,
  order_id BIGINT,
  rate VARCHAR(32),
  fixed VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS nft_logger_player_active (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  player_id BIGINT,
  player_name VARCHAR(64),
  active_time BIGINT,
  active_time_finish BIGINT,
  super_tree VARCHAR(1024),
  step INT
);

CREATE TABLE IF NOT EXISTS nft_plan (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  name VARCHAR(255),
  img_url VARCHAR(1024),
  income_type INT,
  type INT,
  status INT,
  description TEXT,
  rate_config LONGTEXT,
  money_init BIGINT,
  money_range VARCHAR(64),
  money_current BIGINT,
  money_income BIGINT,
  invite_require INT,
  ib VARCHAR(64),
  eup VARCHAR(64),
  curr VARCHAR(64),
  emx VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS nft_plan_apply (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  player_id BIGINT,
  plan_id BIGINT,
  item_id INT,
  status INT,
  apply_user VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS nft_plan_item (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  player_id BIGINT,
  item VARCHAR(255)
);

-- Flags and counters that the settlement reads without a null check default to 0.
CREATE TABLE IF NOT EXISTS nft_plan_player (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  plan_id BIGINT,
  player_id BIGINT,
  player_name VARCHAR(64),
  super_tree VARCHAR(1024),
  top_username VARCHAR(64),
  step INT,
  account_type INT,
  order_no VARCHAR(64),
  money BIGINT,
  money_income BIGINT DEFAULT 0,
  rate DOUBLE,
  fixed DOUBLE,
  status INT DEFAULT 0,
  periodical INT,
  type INT,
  days INT,
  auto_invest INT DEFAULT 0,
  actived_days INT,
  quantity INT,
  item_id INT,
  rate_conf VARCHAR(64),
  settle_end INT,
  msuper INT DEFAULT 0,
  msuper_in VARCHAR(64),
  msuper_add BIGINT DEFAULT 0,
  msuper_curr INT DEFAULT 0,
  phase INT DEFAULT 0,
  next_phase BIGINT DEFAULT 0,
  invest_next BIGINT,
  finish_time BIGINT,
  settle_time BIGINT,
  activation_need INT DEFAULT 0,
  min_max VARCHAR(64),
  cid BIGINT,
  UNIQUE KEY uk_nft_plan_player_order_no (order_no)
);

CREATE TABLE IF NOT EXISTS nft_player_currency (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  version BIGINT DEFAULT 1,
  cid BIGINT,
  player_id BIGINT,
  pid BIGINT,
  player_name VARCHAR(64),
  super_tree VARCHAR(1024),
  balance BIGINT DEFAULT 0,
  frozen BIGINT DEFAULT 0
);

-- The model of the per-tree tables nft_player_report_{rootId}, which the program makes like it.
CREATE TABLE IF NOT EXISTS nft_player_report (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  version INT DEFAULT 1,
  player_id BIGINT,
  player_name VARCHAR(64),
  super_tree VARCHAR(1024),
  step INT,
  ymd_stamp BIGINT,
  recharge BIGINT DEFAULT 0,
  withdrawal BIGINT DEFAULT 0,
  invest BIGINT DEFAULT 0,
  income BIGINT DEFAULT 0,
  bingo BIGINT DEFAULT 0,
  rebate BIGINT DEFAULT 0,
  UNIQUE KEY uk_nft_player_report_day (player_id, ymd_stamp)
);

CREATE TABLE IF NOT EXISTS nft_trans (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  version BIGINT DEFAULT 1,
  player_id BIGINT,
  player_name VARCHAR(64),
  top_name VARCHAR(64),
  money BIGINT DEFAULT 0,
  step INT,
  super_tree VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS nft_trans_change (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  order_no VARCHAR(64),
  player_id BIGINT,
  player_name VARCHAR(64),
  super_tree VARCHAR(1024),
  step INT,
  change_money BIGINT,
  init_money BIGINT,
  dned_money BIGINT,
  change_type INT,
  remark VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS nft_trans_config (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  from_sub VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS nft_video (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  title VARCHAR(255),
  image_url VARCHAR(1024),
  times VARCHAR(32),
  video_url VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS nft_yeb (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  player_id BIGINT,
  max BIGINT DEFAULT 0,
  agree INT DEFAULT 0,
  pid INT
);
