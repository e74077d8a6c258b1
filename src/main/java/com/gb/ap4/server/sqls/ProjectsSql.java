/*
 * Static data-access helpers that store projects across linked tables. AP4_Projects holds a
 * project's identity, integration name and lock owner. AP4_ProjectsHeader holds one versioned
 * header per save, with only the newest marked Active=1. AP4_ProjectsData holds BXML blobs per
 * header, and AP4_Users2Projects links users and clients to projects. AP4_ProjectsProperties
 * stores property blobs keyed by UIN. Every header reader joins through getBasicReadSql and maps
 * rows with fillProjectVars, so reads see only the active header. Only the lock, unlock and
 * property upsert methods commit; other writes leave committing to the caller or the connection.
 */
package com.gb.ap4.server.sqls;

import com.gb.ap4.common.CommonSql;
import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.language.Language;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.ProjectNotFoundException;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.types.FilterField;
import com.gb.ap4.types.Project;
import com.gb.ap4.types.ProjectProperties;
import com.gb.ap4.types.TVTableColumn;
import com.gb.ap4.types.TableVariable;

import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Vector;

public class ProjectsSql {


	public static String	 PROJECTPROPERTY_CLIENT_UIN	= ProjectsSql.PROJECTPROPERTY_CLIENT_UIN;

	/**
	 * Rejects a project whose IntegrationName is already used by another project of the same
	 * client, where the client's projects are those created by any user with the caller's
	 * ClientId. A row whose uin matches the project's own uin (compared ignoring case) is the
	 * project itself and is allowed, so re-saving an existing project passes. The message comes
	 * from language entry 20 with the name filled in.
	 */
	public static void checkIntegrationNameForUniq(final SBUser usr, final Project prj, final SqlServer serv,
			final LogClient lc) throws Exception {
		String sql;
		DBPreparedStatement ps;
		ResultSet rs;
		String uin;

		sql = "select uin from AP4_Projects where CreatedBy in " + "(select UserId from AP4_Users where ClientId=?) " + "and IntegrationName=?";
		ps = serv.getPreparedStatement(sql);
		ps.setInt(1, usr.getClientId());
		ps.setString(2, prj.getIntegrationName());
		rs = ps.executeGet();
		while (rs.next()) {
			uin = rs.getString(1);
			if (!uin.equalsIgnoreCase(prj.getUin())) {
				ps.close();
				// The statement is closed before throwing because the normal close below is
				// skipped on this path.
				throw new Exception(_T(20, prj.getIntegrationName()));
			}
		}
		ps.close();
	}

	public static void createNewProjectRecord(final int userId, final Project prj, final SqlServer serv, final LogClient lc)
			throws Exception {
		String sql;
		DBPreparedStatement ps;

		// The creating user is written both as CreatedBy and as LockedBy, so a new project starts
		// locked by its creator.
		sql = "INSERT INTO AP4_Projects(Type, Name, IntegrationName, Flags, Uin," + " CreatedOn, CreatedBy, LockedBy) values (?,?,?,?,?,?,?,?)";
		lc.log(3, "Create new PROJECT record.");
		ps = serv.getPreparedStatement(sql);
		ps.setInt(1, prj.getType());
		ps.setString(2, prj.getName());
		ps.setString(3, prj.getIntegrationName());
		ps.setInt(4, prj.getFlags());
		ps.setString(5, prj.getUin());
		CommonSql.setDatetime(prj.getCreatedOn(), 6, ps);
		ps.setInt(7, userId);
		ps.setInt(8, userId);
		ps.executeUpdate();
		ps.close();
		// The generated key is read from the server right after the insert, so no other insert may
		// run on this connection in between.
		prj.setId(serv.getIdentFieldValue());
		lc.log(3, "New project record created - ProjectId=" + prj.getId());

	}

	/**
	 * Only checks whether a user-project link row exists; the Sync value it selects is not read.
	 */
	public static boolean isAssociationExists(final int userId, final int ptojectId, final SqlServer serv, final LogClient lc)
			throws Exception {
		String sql;
		DBPreparedStatement ps;
		ResultSet rs;
		boolean ret;

		sql = "Select Sync from AP4_Users2Projects where UserId=? and ProjectId=?";
		ps = serv.getPreparedStatement(sql);
		ps.setInt(1, userId);
		ps.setInt(2, ptojectId);
		rs = ps.executeGet();
		ret = rs.next();
		rs.close();
		ps.close();
		return ret;
	}

	public static void associateProject(final int clientId, final int userId, final int projectId, final SqlServer serv,
			final LogClient lc) throws Exception {
		String sql;
		DBPreparedStatement ps;

		sql = "INSERT INTO AP4_Users2Projects(ClientId, UserId, ProjectId, Sync)" + " VALUES(?,?,?,?)";
		ps = serv.getPreparedStatement(sql);
		ps.setInt(1, clientId);
		ps.setInt(2, userId);
		ps.setInt(3, projectId);
		// Links are created with Sync=1, so they show up in readProjectHeaders when onlyForSync is
		// true.
		ps.setInt(4, 1);
		ps.executeUpdate();
		ps.close();
	}

	public static void associateProject(final SBUser usr, final Project prj, final SqlServer serv, final LogClient lc)
			throws Exception {
		associateProject(usr.getClientId(), usr.getUserId(), prj.getId(), serv, lc);
	}

	/**
	 * Removes the links of every user and client to the project and returns the number of deleted
	 * rows.
	 */
	public static int removeProjectAssociation(final int projectId, final SqlServer serv, final LogClient lc) throws Exception {
		String sql;
		DBPreparedStatement ps;
		int rc;

		sql = "delete from AP4_Users2Projects where ProjectId=?";
		ps = serv.getPreparedStatement(sql);
		ps.setInt(1, projectId);
		rc = ps.executeUpdate();
		ps.close();
		return rc;
	}

	/**
	 * Adds a new header version and makes it the only active one. A new project starts at version
	 * 1. For an existing project the next version is computed first and then every existing header
	 * is set inactive, so after the insert exactly this row has Active=1 and getBasicReadSql
	 * returns one row per project.
	 */
	public static void createNewProjectHeaderRecord(final Project prj, final boolean isNewProject, final SqlServer serv,
			final LogClient lc) throws Exception {
		String sql;
		DBPreparedStatement ps;

		sql = "INSERT INTO AP4_ProjectsHeader(ProjectId, Active, Version, ExtraData, ModifiedOn, ModifiedBy," + " DeletedOn, DeletedBy) VALUES(?,?,?,?,?,?,?,?)";
		if (isNewProject) {
			prj.setVersion(1);
		} else {
			getNextProjectVersion(prj, serv);
			clearAllActiveVersions(prj, serv);
		}
		ps = serv.getPreparedStatement(sql);
		ps.setInt(1, prj.getId());
		ps.setInt(2, 1);
		ps.setInt(3, prj.getVersion());
		ps.setString(4, prj.getExtraData());
		CommonSql.setDatetime(prj.getModifiedOn(), 5, ps);
		ps.setInt(6, prj.getModifiedBy());
		CommonSql.setDatetime(prj.getDeletedOn(), 7, ps);
		// DeletedBy is always written as SQL NULL, while DeletedOn is taken from the project.
		ps.setNull(8, java.sql.Types.INTEGER);
		ps.executeUpdate();
		ps.close();
		// The new header id is stored on the project so that later saveProjectData calls attach
		// their blobs to this version.
		prj.setHeaderId(serv.getIdentFieldValue());
	}

	/**
	 * max(Version) returns one row even when the project has no headers, holding NULL. getInt then
	 * gives 0, so wasNull is checked to force version 1. With existing versions 1 to 3 the max is
	 * 3 and the new version is 4.
	 */
	public static void getNextProjectVersion(final Project prj, final SqlServer serv) throws Exception {
		String sql;
		DBPreparedStatement ps;
		ResultSet rs;

		sql = "select max(Version) from AP4_ProjectsHeader where ProjectId=?";
		ps = serv.getPreparedStatement(sql);
		ps.setInt(1, prj.getId());
		rs = ps.executeGet();
		if (rs.next()) {
			prj.setVersion(rs.getInt(1) + 1);
			if (rs.wasNull()) {
				prj.setVersion(1);
			}
		} else {
			prj.setVersion(1);
		}
		ps.close();
		rs.close();
	}

	public static void clearAllActiveVersions(final Project prj, final SqlServer serv) throws Exception {
		String sql;
		DBPreparedStatement ps;

		sql = "update AP4_ProjectsHeader set active=0 where ProjectId=?";
		ps = serv.getPreparedStatement(sql);
		ps.setInt(1, prj.getId());
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Stores one BXML element as a binary row under the project's current header, keyed by data
	 * type and the two char ids. The element is serialized before any delete, and with
	 * removePrevData every earlier data row of the header is deleted first.
	 */
	public static void saveProjectData(final Project proj, final int dataType, final String dataTypeId2,
			final String dataTypeId3, final BxmlElement el, final boolean removePrevData, final SqlServer serv,
			final LogClient lc) throws Exception {
		String sql;
		DBPreparedStatement ps;
		byte[] data;

		sql = "INSERT INTO AP4_ProjectsData(ProjectHeaderId, DataType, DataTypeCharId2, DataTypeCharId3, Data)" + " VALUES(?,?,?,?,?)";
		data = el.getBinary(null).getRealData();
		if (removePrevData) {
			removeProjectData(proj.getHeaderId(), serv, lc);
		}
		ps = serv.getPreparedStatement(sql);
		ps.setInt(1, proj.getHeaderId());
		ps.setInt(2, dataType);
		ps.setString(3, dataTypeId2);
		ps.setString(4, dataTypeId3);
		ps.setBytes(5, data);
		ps.executeUpdate();
		ps.close();
	}

	public static void removeProjectData(final int headerid, final SqlServer serv, final LogClient lc) throws Exception {
		DBPreparedStatement ps;

		ps = serv.getPreparedStatement("DELETE FROM AP4_ProjectsData WHERE ProjectHeaderId=?");
		ps.setInt(1, headerid);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * The rows are found through AP4_ProjectsHeader, so this must run before
	 * deleteHeaderRecordByProjectId. Once the headers are gone the subquery matches nothing and
	 * the data rows stay. It returns the number of deleted rows.
	 */
	public static int removeProjectDataByProjectId(final int projectId, final SqlServer serv, final LogClient lc) throws Exception {
		DBPreparedStatement ps;
		int rc;

		ps = serv.getPreparedStatement(
				"DELETE FROM AP4_ProjectsData where ProjectHeaderId in (select Id from AP4_ProjectsHeader" + " where ProjectId = ?)");
		ps.setInt(1, projectId);
		rc = ps.executeUpdate();
		ps.close();
		return rc;
	}

	/**
	 * Returns the project joined with its active header, or null when the id is unknown or the
	 * project has no active header.
	 */
	public static Project readProjectHeader(final int projectId, final SqlServer serv) throws Exception {
		DBPreparedStatement ps;
		ResultSet rs;
		Project ret;

		ps = serv.getPreparedStatement(getBasicReadSql() + " and AP4_Projects.Id=?");
		ps.setInt(1, projectId);
		rs = ps.executeGet();
		if (rs.next()) {
			ret = fillProjectVars(rs);
			ps.close();
			return ret;
		}
		ps.close();
		return null;
	}

	public static Project readProjectHeadertByUin(final String uin, final SqlServer serv, final LogClient lc) throws Exception {
		DBPreparedStatement ps;
		ResultSet rs;
		Project ret;

		ps = serv.getPreparedStatement(getBasicReadSql() + " and AP4_Projects.UIN=?");
		ps.setString(1, uin);
		rs = ps.executeGet();
		if (rs.next()) {
			ret = fillProjectVars(rs);
			ps.close();
			return ret;
		}
		ps.close();
		return null;
	}

	/**
	 * Returns the active-header projects linked to the user. onlyForSync keeps only links with
	 * Sync=1. skipRemoved drops projects whose DeletedOn holds a real date-time.
	 */
	public static Vector<Project> readProjectHeaders(final int userId, final boolean onlyForSync, final boolean skipRemoved,
			final SqlServer serv, final LogClient lc) throws Exception {
		Vector<Project> ret;
		String sql;
		DBPreparedStatement ps;
		ResultSet rs;
		Project p;

		ret = new Vector<Project>();
		sql = getBasicReadSql();
		sql += " and AP4_Projects.Id in (SELECT ProjectId FROM AP4_Users2Projects where UserId=?";
		if (onlyForSync) {
			sql += " and Sync=1";
		}
		sql += ")";
		ps = serv.getPreparedStatement(sql);
		ps.setInt(1, userId);
		rs = ps.executeGet();
		while (rs.next()) {
			p = fillProjectVars(rs);
			if (skipRemoved && !p.getDeletedOn().isNoDateTime()) {
				continue;
			}
			ret.add(p);
		}
		ps.close();
		return ret;
	}

	/**
	 * The column order here is the order fillProjectVars reads by index, so adding or moving a
	 * column means changing both.
	 */
	private static String getBasicReadSql() {
		return "SELECT AP4_Projects.Id AS Id," + "Type, Name, IntegrationName, Flags, Uin, CreatedOn, CreatedBy, LockedBy," + " AP4_ProjectsHeader.Id AS HeaderId, Active, " + "  Version, ExtraData, ModifiedOn, ModifiedBy, DeletedOn, DeletedBy "
				+ "FROM AP4_ProjectsHeader,AP4_Projects " + "where AP4_ProjectsHeader.ProjectId=AP4_Projects.Id " + "and AP4_ProjectsHeader.Active=1";
	}

	private static Project fillProjectVars(final ResultSet rs) throws Exception {
		Project ret;

		// Every field is overwritten from the row below, so the id passed to the constructor is
		// replaced by the database id.
		ret = new Project(-1);
		ret.setId(rs.getInt(1));
		ret.setType(rs.getInt(2));
		ret.setName(rs.getString(3));
		ret.setIntegrationName(rs.getString(4));
		ret.setFlags(rs.getInt(5));
		ret.setUin(rs.getString(6));
		ret.setCreatedOn(CommonSql.getDateTime(7, rs));
		ret.setCreatedBy(rs.getInt(8));
		ret.setLockedBy(rs.getInt(9));
		ret.setHeaderId(rs.getInt(10));
		ret.setActive(rs.getInt(11) == 1);
		ret.setVersion(rs.getInt(12));
		ret.setExtraData(rs.getString(13));
		ret.setModifiedOn(CommonSql.getDateTime(14, rs));
		ret.setModifiedBy(rs.getInt(15));
		ret.setDeletedOn(CommonSql.getDateTime(16, rs));
		ret.setDeletedBy(rs.getInt(17));
		return ret;
	}

	/**
	 * Clears the lock by setting LockedBy to -1, but only if the calling user holds it. It commits
	 * at once and throws when no row changed: the project is missing, unlocked, or locked by
	 * someone else.
	 */
	public static void unlockProject(final SBUser usr, final int projectId, final SqlServer serv, final LogClient lc)
			throws Exception {
		String msg;
		String sql;
		DBPreparedStatement st;
		int rc;

		msg = "UnLock project for id=" + projectId;
		sql = "UPDATE AP4_Projects " + serv.getRowlockString() + " SET LockedBy=? " + "WHERE Id=? and LockedBy=?";
		lc.log(3, msg);
		st = serv.getPreparedStatement(sql);
		st.setInt(1, -1);
		st.setInt(2, projectId);
		st.setInt(3, usr.getUserId());
		rc = st.executeUpdate();
		serv.commit();
		st.close();
		if (rc == 0) { throw new Exception("Unable to unlock project"); }
	}

	/**
	 * Takes the lock only when LockedBy is -1, meaning unlocked, so two users cannot both succeed.
	 * When no row is updated it throws with language entry 21. That happens when the project is
	 * missing or already locked, including by the same user.
	 */
	public static void lockProject(final SBUser usr, final int projectId, final SqlServer serv, final LogClient lc) throws Exception {
		String msg;
		String sql;
		DBPreparedStatement st;
		int rc;

		msg = "Lock project for id=" + projectId;
		sql = "UPDATE AP4_Projects " + serv.getRowlockString() + " SET LockedBy=? " + "WHERE LockedBy=-1  and Id=?";
		lc.log(3, msg);
		st = serv.getPreparedStatement(sql);
		st.setInt(1, usr.getUserId());
		st.setInt(2, projectId);
		rc = st.executeUpdate();
		serv.commit();
		st.close();
		if (rc == 0) { throw new Exception(_T(21)); }
	}

	/**
	 * Rebuilds the project's BXML from all data rows of its current header. The row whose DataType
	 * equals the project type becomes the root; if several match, the last one read wins. Returns
	 * null when the header has no data rows.
	 */
	public static BxmlElement readProjectData(final Project p, final SqlServer serv, final LogClient lc) throws Exception {
		Vector allTypes;
		String sql;
		DBPreparedStatement ps;
		ResultSet rs;
		int dataType;
		String dataTypeId2;
		String dataTypeId3;
		byte[] data;
		BxmlElement el;
		BxmlElement ret;
		Iterator it;

		allTypes = new Vector();
		sql = "SELECT DataType, DataTypeCharId2, DataTypeCharId3, Data " + "FROM AP4_ProjectsData where ProjectHeaderId=?";
		ret = null;
		ps = serv.getPreparedStatement(sql);
		ps.setInt(1, p.getHeaderId());
		rs = ps.executeGet();
		while (rs.next()) {
			dataType = rs.getInt(1);
			dataTypeId2 = rs.getString(2);
			dataTypeId3 = rs.getString(3);
			data = rs.getBytes(4);
			el = BxmlElement.parseBinary(data, 0, data.length);
			if (dataType == p.getType()) {
				ret = el;
			} else {
				allTypes.add(el);
			}
		}

		// Add data types after project
		it = allTypes.iterator();
		while (it.hasNext()) {
			ret.addChild((BxmlElement) it.next());
		}
		ps.close();
		return ret;
	}

	/**
	 * Updates only the editable identity fields; Type, Uin, creation data and lock owner are left
	 * as they are.
	 */
	public static void updateProjectRecord(final Project p, final SqlServer serv, final LogClient lc) throws Exception {
		String sql;
		DBPreparedStatement ps;

		sql = "UPDATE AP4_Projects SET Name=?, IntegrationName=?, Flags=? WHERE id=?";
		ps = serv.getPreparedStatement(sql);
		ps.setString(1, p.getName());
		ps.setString(2, p.getIntegrationName());
		ps.setInt(3, p.getFlags());
		ps.setInt(4, p.getId());
		ps.executeUpdate();
		ps.close();
	}

	public static void updateProjectHeaderRecord(final Project p, final SqlServer serv, final LogClient lc) throws Exception {
		String sql;
		DBPreparedStatement ps;

		// Updates only the header row named by HeaderId, unlike
		// updateProjectHeaderModificationTime, which touches every version.
		sql = "UPDATE AP4_ProjectsHeader SET ExtraData=?, ModifiedOn=?, ModifiedBy=? WHERE Id=?";
		ps = serv.getPreparedStatement(sql);
		ps.setString(1, p.getExtraData());
		ps.setTimestamp(2, new java.sql.Timestamp(p.getModifiedOn().getTime()));
		ps.setInt(3, p.getModifiedBy());
		ps.setInt(4, p.getHeaderId());
		ps.executeUpdate();
		ps.close();
	}

	public static int deleteHeaderRecordByProjectId(final int projectId, final SqlServer serv, final LogClient lc) throws Exception {
		String sql;
		DBPreparedStatement ps;
		int rc;

		sql = "DELETE FROM  AP4_ProjectsHeader WHERE ProjectId=?";
		ps = serv.getPreparedStatement(sql);
		ps.setInt(1, projectId);
		rc = ps.executeUpdate();
		ps.close();
		return rc;
	}

	public static int deleteRecordByProjectId(final int projectId, final SqlServer serv, final LogClient lc) throws Exception {
		String sql;
		DBPreparedStatement ps;
		int rc;

		sql = "DELETE FROM  AP4_Projects WHERE Id=?";
		ps = serv.getPreparedStatement(sql);
		ps.setInt(1, projectId);
		rc = ps.executeUpdate();
		ps.close();
		return rc;
	}

	/**
	 * Stamps the current time and user on every header of the project, inactive versions included.
	 */
	public static void updateProjectHeaderModificationTime(final int projectId, final int userId, final SqlServer serv,
			final LogClient lc) throws Exception {
		String sql;
		DBPreparedStatement ps;

		sql = "UPDATE AP4_ProjectsHeader SET ModifiedOn=?, ModifiedBy=? WHERE ProjectId=?";
		ps = serv.getPreparedStatement(sql);
		ps.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
		ps.setInt(2, userId);
		ps.setInt(3, projectId);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Returns active-header projects of one type whose flags contain every bit of requiredFlags.
	 * For example, with requiredFlags 5, flags 7 pass because 7 & 5 = 5, while flags 6 fail
	 * because 6 & 5 = 4. A mask of 0 accepts every project.
	 */
	public static Vector readProjectsHeaders(final int type, final int requiredFlags, final SqlServer serv, final LogClient lc)
	    throws Exception {
		Vector ret;
		String sql;
		DBPreparedStatement ps;
		ResultSet rs;
		Project p;

		ret = new Vector();
		sql = getBasicReadSql();
		sql += " and type=?";
		ps = serv.getPreparedStatement(sql);
		ps.setInt(1, type);
		rs = ps.executeGet();
		while (rs.next()) {
			p = fillProjectVars(rs);
			if ((p.getFlags() & requiredFlags) == requiredFlags) {
				ret.add(p);
			}
		}
		rs.close();
		ps.close();
		return ret;
	}

	/**
	 * Looks up a localized message by id with no substitution values.
	 */
	private static String _T(final int id) {
		return Language.getInstance().get(id, null);
	}

	private static String _T(final int id, final String data1) {
		return Language.getInstance().get(id, new String[] {data1});
	}

	/**
	 * The UIN text is only used in the not-found message, not in SQL.
	 */
	public static BxmlElement readProject(final String uin, final SqlServer serv, final LogClient lc) throws Exception {
		Project p;

		p = readProjectHeadertByUin(uin, serv, lc);
		return (BxmlElement) readTableVariable(p, "UIN='" + uin + "'", true, serv, lc);
	}

	public static BxmlElement readTableProject(final int tvarId, final SqlServer serv, final LogClient lc) throws Exception {
		Project p;

		p = readProjectHeader(tvarId, serv);
		// A tvarId is treated as a project id for both the header read and the not-found message.
		return (BxmlElement) readTableVariable(p, "ProjectID=" + tvarId, true, serv, lc);
	}

	public static TableVariable readTableVariable(final String uin, final SqlServer serv, final LogClient lc) throws Exception {
		Project p;

		p = readProjectHeadertByUin(uin, serv, lc);
		return (TableVariable) readTableVariable(p, "UIN='" + uin + "'", false, serv, lc);
	}

	public static TableVariable readTableVariable(final int tvarId, final SqlServer serv, final LogClient lc) throws Exception {
		Project p;

		p = readProjectHeader(tvarId, serv);
		return (TableVariable) readTableVariable(p, "ProjectID=" + tvarId, false, serv, lc);
	}

	/**
	 * Shared by the four public readers. It throws ProjectNotFoundException, carrying strattr,
	 * when there is no active header or no data for it. It then appends the project's own BXML to
	 * the data tree and returns either that element or a TableVariable built from it, depending on
	 * bxmlReturn.
	 */
	private static Object readTableVariable(final Project p, final String strattr, final boolean bxmlReturn, final SqlServer serv,
			final LogClient lc) throws Exception {
		BxmlElement el;
		TableVariable tv;

		if (p == null) { throw new ProjectNotFoundException(strattr); }
		el = readProjectData(p, serv, lc);
		if (el == null) { throw new ProjectNotFoundException(strattr); }
		el.addChild(p.getBxml(StrConversionEnv.SCE_CLIENT));
		if (bxmlReturn) { return el; }
		tv = new TableVariable(el, StrConversionEnv.SCE_CLIENT);
		return tv;
	}

	/**
	 * Upserts by trying the update first and inserting only when no row has the UIN, then commits
	 * both paths.
	 */
	public static void insertOrUpdateProjectProperty(final ProjectProperties pp, final SqlServer serv, final LogClient lc) throws Exception {
		int rc;

		rc = updateProjectProperty(pp, serv, lc);
		if (rc == 0) {
			insertProjectProperty(pp, serv, lc);
		}
		serv.commit();
	}

	public static int updateProjectProperty(final ProjectProperties pp, final SqlServer serv, final LogClient lc) throws Exception {
		String sql;
		DBPreparedStatement ps;
		int rc;

		sql = "UPDATE AP4_ProjectsProperties SET Properties=? WHERE Uin=?";
		ps = serv.getPreparedStatement(sql);
		ps.setBytes(1, pp.getBxml(StrConversionEnv.SCE_CLIENT).getBinary(null).getRealData());
		ps.setString(2, pp.getUin());
		rc = ps.executeUpdate();
		ps.close();
		return rc;
	}

	public static int deleteProjectProperty(final String uin, final SqlServer serv, final LogClient lc) throws Exception {
		String sql;
		DBPreparedStatement ps;
		int rc;

		sql = "delete from AP4_ProjectsProperties WHERE Uin=?";
		ps = serv.getPreparedStatement(sql);
		ps.setString(1, uin);
		rc = ps.executeUpdate();
		ps.close();
		return rc;
	}

	public static void insertProjectProperty(final ProjectProperties pp, final SqlServer serv, final LogClient lc) throws Exception {
		String sql;
		DBPreparedStatement ps;

		sql = "INSERT INTO AP4_ProjectsProperties(Uin, Properties) " + "VALUES(?,?)";
		ps = serv.getPreparedStatement(sql);
		ps.setString(1, pp.getUin());
		ps.setBytes(2, pp.getBxml(StrConversionEnv.SCE_CLIENT).getBinary(null).getRealData());
		ps.executeUpdate();
		ps.close();
	}

	public static ProjectProperties readProjectProperty(final String uin, final SqlServer serv, final LogClient lc) throws Exception {
		ProjectProperties pp;
		String sql;
		DBPreparedStatement ps;
		ResultSet rs;
		byte[] data;

		pp = null;
		sql = "SELECT Properties FROM AP4_ProjectsProperties where Uin=?";
		ps = serv.getPreparedStatement(sql);
		ps.setString(1, uin);
		rs = ps.executeGet();
		if (rs.next()) {
			data = rs.getBytes(1);
			pp = new ProjectProperties(BxmlElement.parseBinary(data, 0, data.length), StrConversionEnv.SCE_CLIENT);
		}
		rs.close();
		ps.close();
		return pp;
	}
	
	
	/**
	 * Resolves the project's UIN and returns its stored properties. If none exist yet, it returns
	 * new defaults for that UIN without saving them. Returns null only when the project header
	 * cannot be read.
	 */
	public static ProjectProperties readProjectProperty(final int id, final SqlServer serv, final LogClient lc) throws Exception {
		Project p;
		ProjectProperties pp;
		
		p = readProjectHeader(id, serv);
		if (p == null) { return null; }
		pp = readProjectProperty(p.getUin(), serv, lc);
		if (pp == null) {
			pp = ProjectProperties.createNewProjectPropertiesForTv(p.getUin());
		}
		return pp;
	}
	
	public static ProjectProperties readDefaulProjectPropertyForClient(final int clientId, final SqlServer serv, final LogClient lc) throws Exception {
		// A client's default properties are stored like a project's, under a key made by appending
		// the client id to PROJECTPROPERTY_CLIENT_UIN.
		return readProjectProperty(PROJECTPROPERTY_CLIENT_UIN + clientId, serv, lc);
	}
	
	public static void saveDefaulProjectPropertyForClient(final int clientId, final ProjectProperties pp, final SqlServer serv, final LogClient lc) throws Exception {
		String uin;
		
		uin = PROJECTPROPERTY_CLIENT_UIN + clientId;
		// The key is set on the passed object itself, so the caller's instance keeps the client
		// key after saving.
		pp.setUin(uin);
		insertOrUpdateProjectProperty(pp, serv, lc);
	}

	/**
	 * Finds a project by integration name among projects linked to any client with the given
	 * ClientName. Only the first matching id is used, and -1 marks no match. The header is then
	 * re-read, so the result is also null when that project has no active header.
	 */
	public static Project readProjectHeaderByIntegrationNameAndClientName(final String intname, final String associatedClientName, final SqlServer serv) throws Exception {
        String sql;
        DBPreparedStatement ps;
        ResultSet rs;
        int projectId;
        
        sql = "SELECT Id from AP4_Projects where IntegrationName=? " +
        		"and id in " +
        		"(select ProjectId from AP4_Users2Projects where ClientId in " +
        		"(select ClientId from AP4_Clients where ClientName=?))"; 
        ps = serv.getPreparedStatement(sql);
        ps.setString(1, intname);
        ps.setString(2, associatedClientName);
        rs = ps.executeGet();
        if (rs.next()) {
            projectId = rs.getInt(1);
        } else {
            projectId = -1;
        }
        rs.close();
        ps.close();
        if (projectId == -1) {
            return null;
        }
        return readProjectHeader(projectId, serv);
    }
	
	public static FilterField getFilterField(final SBUser usr, final Project p, final SqlServer serv, final LogClient lc) throws Exception {
		TableVariable tv;
		TVTableColumn col;
		
		// Projects without flag bit 32 have no filter field, so no table variable is read.
		if (!p.isFlagSet(32)) { return null; }
		tv = readTableVariable(p.getId(), serv, lc);
		col = tv.getFilterFieldColumn();
		// A missing filter column throws before the null-user check, so a flagged project without
		// one fails even when usr is null.
		if (col == null) { throw new Exception("Filter field not found for TV with ID=" + p.getId()); }
		if (usr == null) { return null; }
		return usr.getFilterField(col.getName());
	}
}
