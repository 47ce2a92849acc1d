package com.nv.platform.email.sendmsg.common;

import com.nv.platform.email.sendmsg.PendingMsgPojoTbl;

import java.util.List;

/**
 * Persistence operations for pending messages; the queue queries take a communication type and an
 * application context.
 */
public interface SendMsgBaseDAO
{
    
    public void saveMsg(PendingMsgPojoTbl msgObj);
    public void deleteMsg(PendingMsgPojoTbl msgObj);
    public void updateMsg(PendingMsgPojoTbl msgObj);
    public PendingMsgPojoTbl getPendingMsgTblById(int id);

    public void setCompanyType(String companyType, String jndiName);
    public List<Integer> getInqueueMsg(String type, String context);
    public List<Integer> getNewMsg(String type, String limit,
            String context);
    public Long getNewMsgCount(String type, String context);
  

}
