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

-- ball tables
-- Money and counters of players, safes and the per-day reports default to 0, as their users add to
-- them without a null check. The per-agent report tables ball_player_group_report_{agentId} and
-- ball_player_report_{rootId} are made like ball_player_group_report and ball_player_report.
CREATE TABLE IF NOT EXISTS ball_admin (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  username VARCHAR(255),
  player_name VARCHAR(255),
  role_id BIGINT,
  tg_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS ball_api_config (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  sms_message TEXT,
  tg2_token VARCHAR(255),
  tg2_chat VARCHAR(255),
  reverse_rank TEXT
);

CREATE TABLE IF NOT EXISTS ball_balance_change (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  player_id BIGINT,
  username VARCHAR(255),
  account_type INT,
  parent_id BIGINT,
  super_tree VARCHAR(1024),
  init_money BIGINT,
  change_money BIGINT,
  dned_money BIGINT,
  balance_change_type INT,
  order_no VARCHAR(255),
  cid BIGINT,
  remark VARCHAR(1024),
  created_at BIGINT
);

CREATE TABLE IF NOT EXISTS ball_bank (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  area_id BIGINT,
  bank_name VARCHAR(255),
  bank_cname VARCHAR(255),
  bank_code VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS ball_bank_card (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  card_name VARCHAR(255),
  card_number VARCHAR(255),
  bank_name VARCHAR(255),
  back_encoding VARCHAR(255),
  area_type INT,
  province VARCHAR(255),
  city VARCHAR(255),
  phone VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS ball_bingo_config (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  model INT,
  open INT,
  showh5 INT,
  odds_config0 TEXT,
  odds_config1 TEXT,
  symbol VARCHAR(255),
  auto_min INT,
  auto_add VARCHAR(255),
  auto_on INT,
  day_max_msg VARCHAR(1024),
  day_max INT,
  recharge INT,
  selfon INT,
  sub_max INT,
  recharge2 INT,
  theyon INT
);

CREATE TABLE IF NOT EXISTS ball_commission_strategy (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  type INT,
  automatic_distribution INT,
  rules TEXT
);

CREATE TABLE IF NOT EXISTS ball_group (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS ball_group_conf (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  config1 TEXT,
  config2 TEXT,
  bets INT,
  bets_money INT,
  bets2 INT,
  bets_money2 INT,
  balance INT,
  balance2 INT,
  recharge INT,
  recharge2 INT,
  group_day INT
);

CREATE TABLE IF NOT EXISTS ball_logger_back (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  player_id BIGINT,
  player_name VARCHAR(255),
  super_tree VARCHAR(1024),
  step INT,
  account_type INT,
  top_username VARCHAR(255),
  first_username VARCHAR(255),
  from_name VARCHAR(255),
  from_step INT,
  money BIGINT,
  type INT,
  status INT,
  order_no VARCHAR(255),
  game_id BIGINT,
  ymd VARCHAR(255),
  start_time BIGINT,
  start_ymd VARCHAR(255),
  created_at BIGINT
);

CREATE TABLE IF NOT EXISTS ball_logger_bind_card (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  card_number VARCHAR(255),
  bid BIGINT
);

CREATE TABLE IF NOT EXISTS ball_logger_bingo (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  player_id BIGINT,
  player_name VARCHAR(255),
  super_tree VARCHAR(1024),
  step INT,
  account_type INT,
  model INT,
  money BIGINT,
  bingo_money BIGINT,
  created_at BIGINT
);

CREATE TABLE IF NOT EXISTS ball_logger_bingo_player (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  version BIGINT DEFAULT 1,
  player_id BIGINT,
  player_name VARCHAR(255),
  super_tree VARCHAR(1024),
  step INT DEFAULT 0,
  model INT DEFAULT 0,
  bingo_count1 INT DEFAULT 0,
  bingo_money1 BIGINT DEFAULT 0,
  UNIQUE KEY uk_player_id (player_id)
);

CREATE TABLE IF NOT EXISTS ball_logger_bingo_ymd (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  ymd VARCHAR(255),
  money BIGINT,
  bingo_money BIGINT,
  bingo_count INT,
  UNIQUE KEY uk_ymd (ymd)
);

CREATE TABLE IF NOT EXISTS ball_logger_calendar (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  player_id BIGINT,
  ymd_stamp BIGINT,
  day_view TEXT,
  UNIQUE KEY uk_player_id_ymd_stamp (player_id, ymd_stamp)
);

CREATE TABLE IF NOT EXISTS ball_logger_handsup (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  player_id BIGINT
);

CREATE TABLE IF NOT EXISTS ball_logger_login (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  player_id BIGINT,
  login_name VARCHAR(255),
  ip VARCHAR(64),
  agent_key VARCHAR(1024),
  created_at BIGINT
);

CREATE TABLE IF NOT EXISTS ball_logger_mail (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  player_name VARCHAR(255),
  email VARCHAR(255),
  mail_name VARCHAR(255),
  request TEXT,
  response TEXT,
  status INT,
  created_at BIGINT
);

CREATE TABLE IF NOT EXISTS ball_logger_oper (
  id BIGINT AUTO_INCREMENT PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS ball_logger_recharge (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  player_id BIGINT,
  player_name VARCHAR(255),
  super_tree VARCHAR(1024),
  step INT,
  top_name VARCHAR(255),
  order_no VARCHAR(255),
  pay_id BIGINT,
  type INT,
  status INT,
  money_real BIGINT,
  money BIGINT,
  created_at BIGINT,
  updated_at BIGINT
);

CREATE TABLE IF NOT EXISTS ball_logger_safe_recharge (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  player_id BIGINT,
  player_name VARCHAR(255),
  super_tree VARCHAR(1024),
  step INT,
  order_no VARCHAR(255),
  pay_id BIGINT,
  type INT,
  status INT,
  money BIGINT,
  money_real BIGINT,
  money_sys BIGINT
);

CREATE TABLE IF NOT EXISTS ball_logger_safe_transfer (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  player_id BIGINT
);

CREATE TABLE IF NOT EXISTS ball_logger_sms (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  phone VARCHAR(255),
  area VARCHAR(255),
  content TEXT,
  ip VARCHAR(255),
  response TEXT,
  status INT,
  created_at BIGINT
);

CREATE TABLE IF NOT EXISTS ball_logger_team (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  player_id BIGINT,
  player_name VARCHAR(255),
  top_username VARCHAR(255),
  step INT,
  super_tree VARCHAR(1024),
  money BIGINT,
  counts INT,
  status INT
);

CREATE TABLE IF NOT EXISTS ball_logger_withdrawal (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  player_id BIGINT,
  order_no VARCHAR(255),
  status INT,
  usdt_money BIGINT,
  usdt_rate VARCHAR(255),
  behalf_id BIGINT,
  behalf_no VARCHAR(255),
  behalf_time BIGINT,
  oker VARCHAR(255),
  remark_fail VARCHAR(1024),
  created_at BIGINT,
  updated_at BIGINT
);

CREATE TABLE IF NOT EXISTS ball_mail_config (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  api_type INT,
  subject VARCHAR(255),
  text TEXT,
  appid VARCHAR(255),
  secret VARCHAR(255),
  region_id VARCHAR(255),
  end_point VARCHAR(255),
  account_name VARCHAR(255),
  unhold INT,
  unhold_message VARCHAR(1024),
  day_max INT,
  min_interval INT,
  use_once INT,
  valid_email INT,
  secret_key VARCHAR(255),
  valid_url VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS ball_pay_behalf (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  pay_type2 INT,
  area_id BIGINT,
  server_url VARCHAR(1024),
  merchant_no VARCHAR(255),
  payment_key TEXT,
  private_key TEXT,
  document_no VARCHAR(255),
  document_type VARCHAR(255),
  local_callback VARCHAR(1024),
  white_ip VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS ball_payment_management (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  pay_type INT,
  ustd_server VARCHAR(1024),
  merchant_no VARCHAR(255),
  payment_key TEXT,
  private_key TEXT,
  public_key TEXT,
  payment_code VARCHAR(255),
  goods_name VARCHAR(255),
  return_url VARCHAR(1024),
  ustd_callback VARCHAR(1024),
  ustd_callback_path VARCHAR(255),
  white_ip VARCHAR(1024),
  rate VARCHAR(255),
  min_max VARCHAR(255),
  unhold INT,
  unhold_message VARCHAR(1024),
  blacks TEXT
);

CREATE TABLE IF NOT EXISTS ball_player (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  version BIGINT DEFAULT 1,
  user_id BIGINT,
  username VARCHAR(255),
  password VARCHAR(255),
  pay_password VARCHAR(255),
  email VARCHAR(255),
  phone VARCHAR(255),
  area_code VARCHAR(255),
  invitation_code VARCHAR(255),
  superior_id BIGINT,
  superior_name VARCHAR(255),
  top_username VARCHAR(255),
  super_tree VARCHAR(1024),
  vip_rank INT DEFAULT 0,
  vip_level INT DEFAULT 0,
  account_type INT DEFAULT 0,
  status INT DEFAULT 0,
  status_online INT DEFAULT 0,
  proxy_player INT DEFAULT 0,
  balance BIGINT DEFAULT 0,
  frozen_bet BIGINT DEFAULT 0,
  cumulative_top_up BIGINT DEFAULT 0,
  first_top_up BIGINT DEFAULT 0,
  cumulative_activity BIGINT DEFAULT 0,
  bingo_count INT DEFAULT 0,
  actived INT DEFAULT 0,
  last_actived BIGINT,
  last_invest_time BIGINT,
  last_invest_create BIGINT,
  group_size INT DEFAULT 0,
  group_size3 INT DEFAULT 0,
  game_finish_on INT DEFAULT 0,
  account_move_on INT DEFAULT 0,
  UNIQUE KEY uk_username (username)
);

CREATE TABLE IF NOT EXISTS ball_player_group_report (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  version INT DEFAULT 1,
  player_id BIGINT,
  ymd_stamp BIGINT,
  recharge BIGINT DEFAULT 0,
  withdrawal BIGINT DEFAULT 0,
  bet BIGINT DEFAULT 0,
  bingo BIGINT DEFAULT 0,
  bet_count INT DEFAULT 0,
  bet_player TEXT,
  UNIQUE KEY uk_player_id_ymd_stamp (player_id, ymd_stamp)
);

CREATE TABLE IF NOT EXISTS ball_player_invalid_mail (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  player_id BIGINT,
  player_name VARCHAR(255),
  email VARCHAR(255),
  res TEXT
);

CREATE TABLE IF NOT EXISTS ball_player_report (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  version INT DEFAULT 1,
  player_id BIGINT,
  ymd_stamp BIGINT,
  recharge BIGINT DEFAULT 0,
  withdrawal BIGINT DEFAULT 0,
  bet BIGINT DEFAULT 0,
  bingo BIGINT DEFAULT 0,
  rebate BIGINT DEFAULT 0,
  UNIQUE KEY uk_player_id_ymd_stamp (player_id, ymd_stamp)
);

CREATE TABLE IF NOT EXISTS ball_player_safe (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  version BIGINT DEFAULT 1,
  player_id BIGINT,
  player_name VARCHAR(255),
  super_tree VARCHAR(1024),
  step INT DEFAULT 0,
  top_name VARCHAR(255),
  money BIGINT DEFAULT 0,
  today_income BIGINT DEFAULT 0,
  total_income BIGINT DEFAULT 0,
  total_recharge BIGINT DEFAULT 0,
  UNIQUE KEY uk_player_id (player_id)
);

CREATE TABLE IF NOT EXISTS ball_proxy_logger (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  player_id BIGINT,
  player_name VARCHAR(255),
  in_out INT
);

CREATE TABLE IF NOT EXISTS ball_safe_change (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  player_id BIGINT,
  player_name VARCHAR(255),
  super_tree VARCHAR(1024),
  step INT,
  order_no VARCHAR(255),
  change_type INT,
  init_money BIGINT,
  change_money BIGINT,
  dned_money BIGINT,
  remark VARCHAR(1024),
  created_at BIGINT
);

CREATE TABLE IF NOT EXISTS ball_safe_config (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  rate VARCHAR(255),
  reward_config TEXT
);

CREATE TABLE IF NOT EXISTS ball_system_config (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  register_if_need_verification_code INT,
  default_proxy VARCHAR(255),
  phone_area_code VARCHAR(255),
  switch_no_recharge INT,
  email_required INT,
  mail_code_required INT,
  pay_pwd_npc INT,
  third_show INT,
  show_yeb INT,
  show_book INT,
  edit_bank_limit INT,
  edit_admin INT,
  euro_rate TEXT,
  usdt_withdraw_per VARCHAR(255),
  fb_appid VARCHAR(255),
  queue_on INT,
  todo_model INT,
  fire_auto INT,
  fire_begin VARCHAR(255),
  fire_end VARCHAR(255),
  fire_conf TEXT,
  active_type INT,
  activation_day INT,
  valid_type TINYINT,
  switch_rebate INT,
  order_cancel_type INT,
  order_cancel_time INT,
  re_max INT,
  re_time INT
);

CREATE TABLE IF NOT EXISTS ball_timezone (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  time_id VARCHAR(255),
  status INT
);

CREATE TABLE IF NOT EXISTS ball_version_config (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  version BIGINT
);

CREATE TABLE IF NOT EXISTS ball_wallet (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  created_at BIGINT,
  updated_at BIGINT,
  player_id BIGINT,
  username VARCHAR(255),
  type VARCHAR(255),
  account VARCHAR(255),
  address VARCHAR(1024),
  status INT,
  status_check INT,
  checker VARCHAR(255),
  check_time BIGINT,
  oper_user VARCHAR(255),
  UNIQUE KEY uk_type_address (type, address)
);

CREATE TABLE IF NOT EXISTS ball_withdraw_management (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  type INT,
  status INT,
  img_url VARCHAR(255),
  types VARCHAR(1024)
);

-- ball seed rows: fixed ids, so a restart adds nothing
INSERT IGNORE INTO ball_system_config (id, register_if_need_verification_code, default_proxy, phone_area_code,
  switch_no_recharge, email_required, mail_code_required, pay_pwd_npc, third_show, show_yeb, show_book,
  edit_bank_limit, edit_admin, euro_rate, usdt_withdraw_per, fb_appid, queue_on, todo_model, fire_auto,
  fire_begin, fire_end, fire_conf, active_type, activation_day, valid_type, switch_rebate, order_cancel_type,
  order_cancel_time, re_max, re_time)
VALUES (1, 0, '', '', 0, 0, 0, 1, 0, 0, 0, 0, 0, '[]', '1', '', 1, 0, 0, '', '', '[]', 0, 1, 0, 0, 0, 30, 0, 60);

INSERT IGNORE INTO ball_version_config (id, version) VALUES (1, 0);

INSERT IGNORE INTO ball_timezone (id, time_id, status) VALUES (1, 'UTC', 1);

INSERT IGNORE INTO ball_api_config (id, created_at, updated_at, sms_message, tg2_token, tg2_chat, reverse_rank)
VALUES (1, 0, 0, 'Your code is {0}', '', '', '');

INSERT IGNORE INTO ball_mail_config (id, api_type, subject, text, appid, secret, region_id, end_point, account_name,
  unhold, unhold_message, day_max, min_interval, use_once, valid_email, secret_key, valid_url)
VALUES (1, 1, 'Verification code', 'Your code is {0}', '', '', 'cn-hangzhou', '127.0.0.1:8443', 'noreply@example.com',
  0, '', 10, 5, 1, 0, '', '');

INSERT IGNORE INTO ball_bingo_config (id, created_at, updated_at, model, open, showh5, odds_config0, odds_config1, symbol,
  auto_min, auto_add, auto_on, day_max_msg, day_max, recharge, selfon, sub_max, recharge2, theyon)
VALUES (1, 0, 0, 0, 0, 0, '{"bet":1,"data":[]}', '[]', 'USDT', 0, '', 0, 'No draws left', 1, 0, 1, 0, 0, 1);
