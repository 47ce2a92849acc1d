/*
 * Stand-in for the caller's DAO: the host application's pending-message table, kept in memory.
 * The library's callers hand in their own SendMsgBaseDAO; this one serves the tests and the example.
 */
package com.nv.platform.email.stubs;

import com.nv.platform.email.sendmsg.PendingMsgPojoTbl;
import com.nv.platform.email.sendmsg.SendMsgStatus;
import com.nv.platform.email.sendmsg.common.SendMsgBaseDAO;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class InMemorySendMsgDAO implements SendMsgBaseDAO {

	private final Map<Integer, PendingMsgPojoTbl> rows = new TreeMap<>();
	private int lastId = 0;

	public synchronized void saveMsg(PendingMsgPojoTbl msgObj) {
		msgObj.setId(++lastId);
		rows.put(msgObj.getId(), msgObj);
	}

	public synchronized void deleteMsg(PendingMsgPojoTbl msgObj) {
		rows.remove(msgObj.getId());
	}

	public synchronized void updateMsg(PendingMsgPojoTbl msgObj) {
		rows.put(msgObj.getId(), msgObj);
	}

	public synchronized PendingMsgPojoTbl getPendingMsgTblById(int id) {
		return rows.get(id);
	}

	/** One table serves every company here. */
	public void setCompanyType(String companyType, String jndiName) {
	}

	public synchronized List<Integer> getInqueueMsg(String type, String context) {
		return ids(SendMsgStatus.INQUEUE, type, context).collect(Collectors.toList());
	}

	public synchronized List<Integer> getNewMsg(String type, String limit, String context) {
		return ids(SendMsgStatus.NEW, type, context).limit(Integer.parseInt(limit)).collect(Collectors.toList());
	}

	public synchronized Long getNewMsgCount(String type, String context) {
		return ids(SendMsgStatus.NEW, type, context).count();
	}

	/** The rows left, oldest first. */
	public synchronized List<PendingMsgPojoTbl> getRows() {
		return List.copyOf(rows.values());
	}

	private Stream<Integer> ids(SendMsgStatus status, String type, String context) {
		return rows.values().stream()
				.filter(row -> status.toString().equals(row.getStatus()) && type.equals(row.getCommunicationType())
						&& Objects.equals(context, row.getApplicationSpecifier()))
				.map(PendingMsgPojoTbl::getId);
	}
}
