/*
 * Handles command 831, which saves a project sent by the client and replies with the stored
 * project header, or with an error element. The process method rejects clients in MPOS mode and
 * checks the lock flag on the stored header. It then hands the whole attribute element to the
 * static saveProject. saveProject decides whether the project is new or existing and enforces lock
 * ownership and the modification-time check. It then writes header records, saves the data for the
 * project's type, associates new projects and commits once. For an existing table variable,
 * changeTableVariableStructure first compares the old and new column lists and filter column, and
 * has TableVariableSql reshape the stored rows without committing.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.ResizableIntArray;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.InvalidIncomingParametersException;
import com.gb.ap4.server.exceptions.ProjectNotFoundException;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.ProjectsSql;
import com.gb.ap4.server.sqls.TableVariableSql;
import com.gb.ap4.server.sqls.UserSqls;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.Project;
import com.gb.ap4.types.TVTableColumn;
import com.gb.ap4.types.TableVariable;

import java.util.Iterator;

public class SBSaveProject extends _SBCommandProcessor
{
	public SBSaveProject()
	{
		super();
	}

	@Override
	public int getCommandId()
	{
		return 831;
	}	

	@Override
	public void process(final SBUser usr, BxmlElement rspRoot, final  HttpPacketCommand cmds, final int cmdIdx, final ClientThread ct, final ActivityLog al) 
	{
		try
		{
			// The exception goes to the catch below, so the client receives a processing-error
			// element 220 rather than a dropped request.
			if (ServerConfig.getInstance().isMposModeClient(usr.getClientId()))
				throw new Exception("Server in MPOS mode for this client. Command not supported");
			
			BxmlElement el;
			
			el = cmds.getCommand(cmdIdx).getAttributeElement(0);

			// The project element (tag 814) is looked up among this element's children, so an
			// element with no children can't carry one.
			if ((el == null) || (el.getChildCount() < 1))
				throw new InvalidIncomingParametersException("Project");
			
			/**Bxml element SaveProject
			 * /data/Project..
			 * Attr -Overwrite, going to overwrite changes in newer timestamp
			 * 
			 * Return error:
			 *    /data/ProjectModifiedException...
			 * 			/data/ModifiedByName
			 *          /data/ModifiedOn
			 *    or CommonProcessingError
			 *          
			 * - Overwrite not set
			 * - locked by other
			 * 
			 * Successful reply:
			 *    /data/ProjectUIndex
			*/
			boolean overwrite = cmds.getCommandAttr(cmdIdx, 148, false) != null; 
			// Both flags depend only on whether the attribute is present; its value is never read.
			boolean createnewVersion = cmds.getCommandAttr(cmdIdx, 834, false) != null; 
			
			Project proj;

			try
			{
				proj = new Project(el.getElement(814,0), getStrConversionEnv());
			}
			catch (Exception ex)
			{
				// A parse failure does not propagate here; proj is left null.
				proj = null;
			}				
			
			// The header is re-read from the database, so the lock test below uses stored state
			// rather than the client's copy.
			proj = ProjectsSql.readProjectHeader(proj.getId(), ct.getSqlServer());
			// Saving is refused only when flag 16 is set and the lock is held by another user; a
			// lockedBy of -1 or this user's id passes.
			if ((proj != null) && proj.isFlagSet(16) && ((proj.getLockedBy() != -1) && (proj.getLockedBy() != usr.getUserId())))
				throw new Exception("Unable to save locked project");
			
			// A null modifTime makes saveProject stamp the current time; a null result means a
			// conflict element was already written to rspRoot.
			proj = saveProject(ct.getConfig(), el, rspRoot, null, usr, overwrite, createnewVersion, ct.getSqlServer(), getStrConversionEnv(), ct);
			if (proj != null)
				rspRoot.addChild(832).addChild(proj.getBxml(getStrConversionEnv()));
		}
		catch (Throwable ex)
		{
			// Every Throwable, including parse and SQL failures, is logged and turned into error
			// element 220 in the reply.
			String msg = _T(1) + " : " + ex;
			ct.error(msg, ex);
			rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220 ,msg, ex, ct, getStrConversionEnv()));
		}
	}
	
	@Override
	public String getDescription()
	{
		return "SB command: save project";
	}
	
	/**
	 * Parses the project from tag 814 inside el and validates it against the database, then writes
	 * header and data and commits. It returns the saved project, or null after writing a conflict
	 * element 833. With a null rspRoot, a modification-time mismatch is not reported and the save
	 * proceeds.
	 */
	public static Project saveProject(
			final ServerConfig cfg, 
			BxmlElement el, 
			BxmlElement rspRoot, 
			com.gb.ap4.types.DateTime modifTime, 
			final com.gb.ap4.server.common.SBUser usr, 
			boolean overwrite,
			boolean createnewVersion,
			final SqlServer serv, 
			final StrConversionEnv env, 
			final LogClient lc
	) throws Throwable
	{
		boolean removePrevData = true; // удаляет предыдущую версию таблицы.
		long curTime = System.currentTimeMillis();
		BxmlElement elproject = el.getElement(814,0);
		if (elproject == null)
			throw new InvalidIncomingParametersException("Project");
		
		Project proj;
		proj = new Project(elproject, env);
		// The wrapper's tag must equal the project type; for example, a wrapper tagged 819 must
		// hold a type-819 project.
		if (proj.getType() != el.getTagId())
			throw new InvalidIncomingParametersException("Project");
			
		// An id of -1 marks a project that has not been stored yet.
		boolean isNewProject = (proj.getId() == -1);
		
		if (modifTime == null)
			modifTime = new DateTime(curTime);
		
		if (isNewProject)
		{
			// A "new" project whose uin is already stored becomes an update of that record: only
			// the name and integration name come from the incoming data.
			Project existProj = ProjectsSql.readProjectHeadertByUin(proj.getUin(), serv, lc); 
			if (existProj != null)
			{
				existProj.setName(proj.getName());
				existProj.setIntegrationName(proj.getIntegrationName());
				proj = existProj;
				ProjectsSql.checkIntegrationNameForUniq(usr, proj, serv, lc);
				proj.setModifiedBy(usr.getUserId());
				proj.setModifiedOn(modifTime);
				isNewProject = false;
			}
			else
			{
				/**	Check integration name for uniq */
				ProjectsSql.checkIntegrationNameForUniq(usr, proj, serv, lc);
				proj.setCreatedOn(new DateTime(curTime));
				proj.setCreatedBy(usr.getUserId());
				// The creator holds the lock from the start, so a later save by the same user
				// passes the lock checks below.
				proj.setLockedBy(usr.getUserId());
				ProjectsSql.createNewProjectRecord(usr.getUserId(), proj, serv, lc);
			}
		}
		else
		{
			Project existProj = ProjectsSql.readProjectHeader(proj.getId(), serv);
			if (existProj == null)
				throw new ProjectNotFoundException(proj.getId());
			
			// An existing project must be locked by this user; unlocked (-1) and foreign locks are
			// rejected with language messages 13 and 12.
			if (existProj.getLockedBy() == -1)
				throw new Exception(cfg.getLanguage().get(13));
			
			if (existProj.getLockedBy() != usr.getUserId())
				throw new Exception(cfg.getLanguage().get(12,
						new String[] {proj.getName(), UserSqls.getUserName(existProj.getLockedBy(), serv, lc)}
				)); 
			
			// Optimistic check: the client's modifiedOn must equal the stored one, otherwise the
			// save needs the overwrite flag.
			if (existProj.getModifiedOn().compare(proj.getModifiedOn()) != 0)
			{
				if (!overwrite)
				{
					if(rspRoot != null) {
						// Element 833 carries the last modifier's name (77) and the stored time
						// (76), so the client can report who changed the project.
						el = rspRoot.addChild(new BxmlElement(833));
						el.addChild(77, UserSqls.getUserName(existProj.getModifiedBy(), serv, lc), env);
						el.addChild(76, existProj.getModifiedOn().getBytesData());
						return null;
					}
				}
			}
			
			ProjectsSql.checkIntegrationNameForUniq(usr, proj, serv, lc);
		}
		
		proj.setModifiedBy(usr.getUserId());
		proj.setModifiedOn(modifTime);
		// Previous data is kept when a new header record is created, and removed only on a plain
		// update.
		if (isNewProject || createnewVersion) {removePrevData = false;}
		
		if (isNewProject || createnewVersion) {
			ProjectsSql.createNewProjectHeaderRecord(proj, isNewProject, serv, lc);
		} else {
			ProjectsSql.updateProjectHeaderRecord(proj, serv, lc);
		}
		
		// Every existing project gets its project record updated, including when a new version
		// header was just inserted.
		if (!isNewProject)
			ProjectsSql.updateProjectRecord(proj, serv, lc);
		
		// Detaching the header element means el passes only the remaining children to
		// saveProjectData.
		elproject.removeFromParent();
		switch (proj.getType())
		{
			case 637:
				ProjectsSql.saveProjectData(proj, proj.getType(), null, null, el, removePrevData, serv, lc);
				break;
		
			case 819:
				// The structure change runs before the new data is saved because it reads the old
				// column layout and data from the database.
				if (!isNewProject)
				{
					changeTableVariableStructure(proj, el, serv, lc, env);
				}	
				ProjectsSql.saveProjectData(proj, proj.getType(), null, null, el, removePrevData, serv, lc);
				break;
				
			default:
				throw new Exception("Unsupported project type : " + BxmlC.getTag(proj.getType()));
		}
		if ( isNewProject ) {
			// Only brand-new projects are associated with the user; a uin match was already
			// switched to an update above.
			ProjectsSql.associateProject(usr, proj, serv, lc);
		}		
		
		// This is the single commit for all writes above, including those made by
		// changeTableVariableStructure.
		serv.commit();
		return proj;
	}
	
	/**
	 * Change TableVariable columns structure.
	 * Change data
	 * !Not commit 
	 **/
	static void changeTableVariableStructure(Project proj, BxmlElement elnew,  final SqlServer serv, final LogClient lc, final StrConversionEnv env) throws Throwable
	{
		ResizableIntArray columns2remove = new ResizableIntArray(16);
		boolean filterFieldChanged = false;
		int oldFilterColumnId = -1;
		int newFilterColumnId = -1;
		
		/**
		 * Remove all dataimages
		 **/
		lc.log(1, "Change table variable structure - adjust data");
		lc.log(1, "Remove all dataimages");
		// Images are soft-deleted before the data-presence test, so this happens even when no rows
		// exist.
		TableVariableSql.softDeleteAllImages(proj.getId(), serv);
		if (!TableVariableSql.isDataPresent(proj.getId(), serv, lc))
		{
			lc.log(1, "No data present - skip adjusting");
			return;
		}
		
		TableVariable tvnew = new TableVariable(elnew, env);
		// Header and data are read from the database, which still holds the layout from before
		// this save.
		Project oldp = ProjectsSql.readProjectHeader(proj.getId(), serv);
		BxmlElement elold = ProjectsSql.readProjectData(oldp, serv, lc); 
		TableVariable tvold = new TableVariable(elold, env);
		
		/**
		 * Check column's list
		 * Column was removed or changed type
		 **/
		Iterator it = tvold.getColumnsIterator();
		// An old column is dropped if it is missing from the new layout or its type changed. For
		// example, old columns 1,2,3 against new 1 and 2-with-new-type give the list [2,3].
		// Columns that appear only in the new layout are ignored.
		while (it.hasNext())
		{
			TVTableColumn colnew;
			TVTableColumn colold = (TVTableColumn)it.next();
			colnew = tvnew.findColumn(colold.getId());
			
			if (colnew == null)
			{
				columns2remove.append(colold.getId());
				continue;
			}
			if (colnew.getType() != colold.getType())
			{
				columns2remove.append(colold.getId());
				continue;
			}
		}
		
		/**
		 * Check filter field
		 **/
		{
			TVTableColumn coltmp = tvnew.getFilterFieldColumn();
			if (coltmp != null)
				newFilterColumnId = coltmp.getId();

			coltmp = tvold.getFilterFieldColumn();
			if (coltmp != null)
				oldFilterColumnId = coltmp.getId();
			
			filterFieldChanged = false;
			// A change counts only when the new layout has a filter column that differs from the
			// old one. Old 5 with no new column gives false; no old column with new 4 gives true.
			if (newFilterColumnId != -1)
			if (newFilterColumnId != oldFilterColumnId)
				filterFieldChanged = true;
		}

		if ((columns2remove.getDataSize() == 0) && (!filterFieldChanged))
		{
			lc.log(1, "No changes found - skip adjusting");
			return;
		}
				
		lc.log(1, columns2remove.getDataSize() + " columns will be removed. FilterField changed=" + filterFieldChanged);
		lc.log(1, "Change data structure for TableVariable '" + proj.getName() + "'"); 
		// newFilterColumnId is passed even when only columns were removed and the filter is
		// unchanged.
		TableVariableSql.changeDataStructure(proj, columns2remove, newFilterColumnId, serv, lc); 
		lc.log(1, "Change finished");
	}
}
