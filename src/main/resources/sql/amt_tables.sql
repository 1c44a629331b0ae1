-- The Account Migration Tool's own tables, created in every instance.
CREATE TABLE job_amt_t (
    obj_id0         NUMBER(38) PRIMARY KEY,
    user_name       VARCHAR2(255),
    src_database    VARCHAR2(255),
    dest_database   VARCHAR2(255),
    batch_size      NUMBER(38),
    status          NUMBER(38),
    spec_contents   VARCHAR2(4000)
);
CREATE TABLE job_batch_amt_t (
    obj_id0         NUMBER(38) PRIMARY KEY,
    status          NUMBER(38),
    batch_type      NUMBER(38),
    group_id        NUMBER(38),
    group_status    NUMBER(38)
);
CREATE TABLE job_batch_accounts_t (
    poid_id0         NUMBER(38),
    obj_id0          NUMBER(38),
    rec_id           NUMBER(38),
    account_num      NUMBER(38),
    account_obj_db   NUMBER(38),
    account_obj_id0  NUMBER(38),
    account_obj_type VARCHAR2(255),
    account_obj_rev  NUMBER(38),
    batch_num        NUMBER(38),
    job_id           NUMBER(38)
);
CREATE TABLE amt_base_detail_t (
    job_id          NUMBER(38),
    batch_num       NUMBER(38),
    table_name      VARCHAR2(255),
    row_count       NUMBER(38)
);
CREATE TABLE amt_account_batch_table_t (
    job_id          NUMBER(38),
    batch_num       NUMBER(38),
    account_obj_id0 NUMBER(38)
);
CREATE TABLE amt_metadata_t (
    table_name      VARCHAR2(255),
    srch_type       VARCHAR2(1)
);
INSERT INTO amt_metadata_t VALUES ('account_t', 'P');
INSERT INTO amt_metadata_t VALUES ('balance_group_t', 'A');
INSERT INTO amt_metadata_t VALUES ('purchased_product_t', 'A');
