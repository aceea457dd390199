-- Every table the entities map, created when missing at each start; seed rows after the tables.

CREATE TABLE IF NOT EXISTS ball_bingo_rank (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  version BIGINT,
  player_name VARCHAR(64),
  score BIGINT,
  utype INT
);
