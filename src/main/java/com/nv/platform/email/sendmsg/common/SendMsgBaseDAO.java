package com.nv.platform.email.sendmsg.common;

import com.nv.platform.email.sendmsg.PendingMsgPojoTbl;

import java.util.List;

/**
 * Persistence operations for pending messages; the queue queries take a company type and a message
 * type.
 */
public interface SendMsgBaseDAO
{
    
    public void saveMsg(PendingMsgPojoTbl msgObj);
    public void deleteMsg(PendingMsgPojoTbl msgObj);
    public void updateMsg(PendingMsgPojoTbl msgObj);
    public PendingMsgPojoTbl getPendingMsgTblById(int id);

    public void setCompanyType(String companyType, String msgType);
    public List<Integer> getInqueueMsg(String companyType, String msgType);
    public List<Integer> getNewMsg(String companyType, String msgType,
            String attemptId);
    public Long getNewMsgCount(String companyType, String msgType);
  

}
