-- Stand-in for the billing schema of one instance: the tables and sequences the tool names.
CREATE TABLE job_t (
    poid_db         NUMBER(38),
    poid_id0        NUMBER(38) PRIMARY KEY,
    poid_type       VARCHAR2(255),
    poid_rev        NUMBER(38),
    name            VARCHAR2(255),
    job_creation_t  NUMBER(38),
    batch_cnt       NUMBER(38),
    process_start_t NUMBER(38),
    process_end_t   NUMBER(38),
    processing_time NUMBER(38),
    ack_event_cnt   NUMBER(38) DEFAULT 0
);
CREATE TABLE job_batch_t (
    poid_db         NUMBER(38),
    poid_id0        NUMBER(38) PRIMARY KEY,
    poid_type       VARCHAR2(255),
    poid_rev        NUMBER(38),
    batch_num       NUMBER(38),
    account_cnt     NUMBER(38),
    job_obj_db      NUMBER(38),
    job_obj_id0     NUMBER(38),
    job_obj_type    VARCHAR2(255),
    job_obj_rev     NUMBER(38),
    process_start_t NUMBER(38),
    process_end_t   NUMBER(38),
    processing_time NUMBER(38),
    process_name    VARCHAR2(255),
    failure         VARCHAR2(2000)
);
CREATE TABLE account_t (
    poid_db         NUMBER(38),
    poid_id0        NUMBER(38) PRIMARY KEY,
    poid_type       VARCHAR2(255) DEFAULT '/account',
    poid_rev        NUMBER(38) DEFAULT 0,
    account_no      VARCHAR2(60),
    created_t       NUMBER(38) DEFAULT 0,
    status          NUMBER(38) DEFAULT 10100,
    attribute       NUMBER(38) DEFAULT 0,
    account_type    NUMBER(38) DEFAULT 1,
    brand_obj_id0   NUMBER(38) DEFAULT 1,
    group_obj_id0   NUMBER(38) DEFAULT 0,
    actg_cycle_dom  NUMBER(38) DEFAULT 1
);
CREATE TABLE account_nameinfo_t (
    obj_id0         NUMBER(38),
    rec_id          NUMBER(38),
    state           VARCHAR2(60)
);
CREATE TABLE balance_group_t (
    poid_db         NUMBER(38),
    poid_id0        NUMBER(38) PRIMARY KEY,
    account_obj_id0 NUMBER(38)
);
CREATE TABLE uniqueness_t (
    poid_db         NUMBER(38),
    poid_id0        NUMBER(38) PRIMARY KEY,
    account_obj_id0 NUMBER(38),
    login           VARCHAR2(255)
);
CREATE TABLE product_t (
    poid_db         NUMBER(38),
    poid_id0        NUMBER(38) PRIMARY KEY,
    name            VARCHAR2(255)
);
CREATE TABLE purchased_product_t (
    poid_db         NUMBER(38),
    poid_id0        NUMBER(38) PRIMARY KEY,
    account_obj_id0 NUMBER(38),
    product_obj_id0 NUMBER(38)
);
CREATE TABLE group_t (
    poid_db         NUMBER(38),
    poid_id0        NUMBER(38) PRIMARY KEY,
    parent_id0      NUMBER(38)
);
CREATE TABLE group_billing_members_t (
    obj_id0         NUMBER(38),
    rec_id          NUMBER(38),
    object_id0      NUMBER(38)
);
CREATE TABLE group_sponsor_members_t (
    obj_id0         NUMBER(38),
    rec_id          NUMBER(38),
    object_id0      NUMBER(38)
);
CREATE SEQUENCE poid_ids START WITH 100000;
CREATE SEQUENCE pin_reset_seq MAXVALUE 999999999;
