-- Report job_batches: the batches of a job with their status and account counts.
-- Batch status: 1 not processed, 2 in progress, 3 finished, 4 failed, 5 source deleted.
SET PAGESIZE 100
ACCEPT job_id PROMPT 'Job id: '
SELECT b.batch_num, a.status, a.batch_type, a.group_id, b.account_cnt, b.failure
FROM job_batch_t b, job_batch_amt_t a
WHERE a.obj_id0 = b.poid_id0 AND b.job_obj_id0 = &job_id
ORDER BY b.batch_num;
EXIT
