package ro.seltarel.documentum.stada.common.utils.folder;

import com.documentum.fc.client.IDfACL;
import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.DfLogger;
import com.documentum.fc.common.DfUtil;
import com.documentum.fc.common.IDfId;

import java.util.StringTokenizer;

import ro.seltarel.documentum.stada.common.utils.common.CommonUtils;

public class FolderUtils {

	private static Object logger = FolderUtils.class;
			
	private FolderUtils() {
	}
	
	/**
	 * Unlink the specified object from the specified path (target).
	 * 
	 * @param object
	 * @param path
	 * @throws DfException
	 *             in case of errors during the underlying calls
	 */
	public static void ensureUnlink(IDfSysObject object, String path) throws DfException {
		DfLogger.debug(logger, "ensureUnlink: remove path " + path + " from object "
				+ object.getObjectId() + " - " + object.getObjectName(), null, null);
		// The path must resolve to a folder for the cast to succeed. A missing path only logs a
		// warning and returns.
		IDfFolder folder = (IDfFolder) object.getSession().getObjectByPath(path);
		if (folder == null) {
			DfLogger.warn(logger, "ensureUnlink: unable to get folder " + path, null, null);
			return;
		}
		// check the object is still linked in the folder
		if (!isLinkedInFolder(object, folder.getObjectId())) {
			DfLogger.debug(logger, "ensureUnlink: object " + object.getObjectId() + " - "
					+ object.getObjectName() + " is not linked in folder " + path, null, null);
			return;
		}
		// unlink the object from the folder
		object.unlink(folder.getObjectId().toString());
	}

	/**
	 * Check if the specified target exists. If not it creates the target.
	 * Ensures the object is linked in the target.
	 * 
	 * @param object
	 * @param path
	 * @throws DfException
	 *             in case of errors during the underlying calls
	 */
	public static void ensureLink(IDfSysObject object, String path) throws DfException {
		DfLogger.debug(logger, "ensureLink: ensure path " + path + " on object "
				+ object.getObjectId() + " - " + object.getObjectName(), null, null);

		// Creates any missing folders along the path (not the cabinet) before linking.
		IDfFolder folder = ensureFolder(object.getSession(), path);

		if (folder == null) {
			throw new DfException("ensureLink: unable to get or create folder " + path);
		}

		if (isLinkedInFolder(object, folder.getObjectId())) {
			DfLogger.debug(logger, "ensureLink: object " + object.getObjectId() + " - "
					+ object.getObjectName() + " is already linked in folder " + path, null, null);
			return;
		}

		// link the object to the folder
		object.link(folder.getObjectId().toString());
	}

	
	public static void ensureLink(IDfSysObject object, String path, String folderType) throws DfException {
		DfLogger.debug(logger, "ensureLink: ensure path " + path + " on object "
				+ object.getObjectId() + " - " + object.getObjectName(), null, null);

		IDfFolder folder = ensureFolder(object.getSession(), path, folderType);

		if (folder == null) {
			throw new DfException("ensureLink: unable to get or create folder " + path);
		}

		if (isLinkedInFolder(object, folder.getObjectId())) {
			DfLogger.debug(logger, "ensureLink: object " + object.getObjectId() + " - "
					+ object.getObjectName() + " is already linked in folder " + path, null, null);
			return;
		}

		// link the object to the folder
		object.link(folder.getObjectId().toString());
	}
	/**
	 * Returns a folder with the given path, or creates all necessary ancestor
	 * folders for the given path
	 * 
	 * @param session
	 * @param path
	 *            the path of the folder to get or create if necessary
	 * @return a folder with the given path
	 * @throws DfException
	 *             in case of errors during the underlying calls
	 */
	public static IDfFolder ensureFolder(IDfSession session, String path) throws DfException {
		// synchronized as it's too possible that multiple time the same folder
		// would be created
		synchronized (FolderUtils.class) {
			DfLogger.debug(logger, "ensureFolder [" + path + "]", null, null);
			// first, try to get the folder
			IDfFolder folder = session.getFolderByPath(path);
			if (folder != null) {
				return folder;
			}
			// this folder does not exist, get it's parent, recursively if needed
			int idx = path.lastIndexOf("/");
			// A path with no "/" or only a leading one, such as "/Cab", is never created here;
			// cabinets must already exist or null is returned.
			if (idx <= 0) {
				DfLogger.warn(logger, "ensureFolder - unable to handle path: " + path, null, null);
				return null;
			}
			// Recursion walks up until an existing ancestor is found. For "/Cab/A/B" with only
			// "/Cab" present, "/Cab/A" is created first, then "/Cab/A/B". The lock on
			// FolderUtils.class is reentrant, so the nested call does not block.
			IDfFolder parent = ensureFolder(session, path.substring(0, idx));
			if (parent == null) {
				DfLogger.warn(logger, "ensureFolder - null parent for path: " + path, null, null);
				return null;
			}
			// create the folder
			try {
				DfLogger.debug(logger, "ensureFolder - creating: " + path, null, null);
				folder = (IDfFolder) session.newObject("dm_folder");
				folder.setObjectName(path.substring(idx + 1));
				folder.link(parent.getObjectId().toString());
				folder.save();
			} catch (DfException ex) {
				// DM_FOLDER_E_PATH_EXISTS means another session created the same path in the
				// meantime. For that and any other error the folder is fetched again by path,
				// which may still be null.
				if ("DM_FOLDER_E_PATH_EXISTS".equals(ex.getMessageId())) {
					DfLogger.info(logger, "ensureFolder - this folder has just been created: "
							+ path, null, null);
				} else {
					DfLogger.error(logger, "ensureFolder - unexpected error creating path: " + path,
							null, ex);
				}
				// The result may be null when creation failed for a reason other than the path
				// already existing.
				folder = session.getFolderByPath(path);
			}
			return folder;
		}
	}

	/**
	 * Same as ensureFolder but the last folder of the path is created with the
	 * given type. The path of the folder MUST start with "/".
	 */
	public static IDfFolder ensureFolder(IDfSession session, String path, String folderType)
			throws DfException {
		// synchronized as it's too possible that multiple time the same folder
		// would be created
		synchronized (FolderUtils.class) {
			DfLogger.debug(logger, "ensureFolder [" + path + "]", null, null);
			// first, try to get the folder
			IDfFolder folder = session.getFolderByPath(path);
			if (folder != null) {
				return folder;
			}
			// this folder does not exist, get it's parent, recursively if needed
			int idx = path.lastIndexOf("/");
			if (idx <= 0) {
				DfLogger.warn(logger, "ensureFolder - unable to handle path: " + path, null, null);
				return null;
			}
			// Missing parents come from the two-argument overload, so only the last path segment
			// gets folderType and the parents are plain dm_folder.
			IDfFolder parent = ensureFolder(session, path.substring(0, idx));
			if (parent == null) {
				DfLogger.warn(logger, "ensureFolder - null parent for path: " + path, null, null);
				return null;
			}
			// create the folder
			try {
				DfLogger.debug(logger, "ensureFolder - creating: " + path + " folderType:"
						+ folderType, null, null);
				folder = (IDfFolder) session.newObject(folderType);
				folder.setObjectName(path.substring(idx + 1));
				folder.link(parent.getObjectId().toString());
				folder.save();
			} catch (DfException ex) {
				if ("DM_FOLDER_E_PATH_EXISTS".equals(ex.getMessageId())) {
					DfLogger.info(logger, "ensureFolder - this folder has just been created: "
							+ path, null, null);
				} else {
					DfLogger.error(logger, "ensureFolder - unexpected error creating path: " + path,
							null, ex);
				}
				folder = session.getFolderByPath(path);
			}
			return folder;
		}
	}
	
	/**
	 * Same as ensureFolder but this will set the ACL name on the folders created
	 * 
	 * @param session
	 * @param path
	 * @param folderType
	 * @param aclName
	 * @return a folder with the given path
	 * @throws DfException
	 */
	public static IDfFolder ensureFolder(IDfSession session, String path, String folderType, String aclName)
	throws DfException {
		// synchronized as it's too possible that multiple time the same folder
		// would be created
		synchronized (FolderUtils.class) {
			DfLogger.debug(logger, "ensureFolder [" + path + "]", null, null);
			// first, try to get the folder
			IDfFolder folder = session.getFolderByPath(path);
			if (folder != null) {
				return folder;
			}
			// this folder does not exist, get it's parent, recursively if needed
			int idx = path.lastIndexOf("/");
			if (idx <= 0) {
				DfLogger.warn(logger, "ensureFolder - unable to handle path: " + path, null, null);
				return null;
			}
			// Unlike the three-argument overload, each missing ancestor is also created with
			// folderType and aclName.
			IDfFolder parent = ensureFolder(session, path.substring(0, idx), folderType, aclName);
			if (parent == null) {
				DfLogger.warn(logger, "ensureFolder - null parent for path: " + path, null, null);
				return null;
			}
			// create the folder
			try {
				DfLogger.debug(logger, "ensureFolder - creating: " + path + " folderType:"
						+ folderType, null, null);
				folder = (IDfFolder) session.newObject(folderType);
				folder.setObjectName(path.substring(idx + 1));
				folder.link(parent.getObjectId().toString());
				//set the acl
				IDfACL acl = session.getACL(session.getDocbaseOwnerName(), aclName);
				if(!CommonUtils.isEmpty(acl)) {
					folder.setACL(acl);
				} else {
					DfLogger.debug(logger, "ensureFolder - setACL acl [" + aclName + "] not found in domain " +
							"[" + session.getDocbaseOwnerName() + "]", null, null);
				}
				folder.save();
			} catch (DfException ex) {
				if ("DM_FOLDER_E_PATH_EXISTS".equals(ex.getMessageId())) {
					DfLogger.info(logger, "ensureFolder - this folder has just been created: "
							+ path, null, null);
				} else {
					DfLogger.error(logger, "ensureFolder - unexpected error creating path: " + path,
							null, ex);
				}
				folder = session.getFolderByPath(path);
			}
			return folder;
		}
	}	
	
	/**
	 * Checks if the specified object is linked in the specified folder.
	 * 
	 * @param object
	 * @param folderId
	 * @return true if the provided object is linked in the folder with the
	 *         specified id, false otherwise
	 * @throws DfException
	 *             in case of errors during the underlying calls
	 */
	public static boolean isLinkedInFolder(IDfSysObject object, IDfId folderId) throws DfException {
		// findId returns the index in i_folder_id, or -1 when the folder id is absent.
		if (object.findId("i_folder_id", folderId) > -1) {
			return true;
		}
		return false;
	}

	/**
	 * Ensures the specified object is linked only in the provided location.
	 * If it is not already, the object is checked out (if not already checked
	 * out), unlinked from its current folders and linked to the provided
	 * location. The object is saved only if it was checked out here.
	 * 
	 * @param object
	 * @param folderSpec
	 *            may consist of a path or an object id
	 * @throws DfException
	 *             in case of errors during the underlying calls
	 */
	public static void ensureUniqueFolder(IDfSysObject object, String folderSpec)
			throws DfException {
		if (hasUniqueFolder(object, folderSpec)) {
			return;
		}
		// Only a path is created beforehand. An object id must already name an existing folder.
		if (!DfUtil.isObjectId(folderSpec)) {
			ensureFolder(object.getSession(), folderSpec);
		}
		boolean mustSave = false;
		try {
			// The object is saved, or its checkout cancelled, only when the checkout happened
			// here. An object that was already checked out is left for its owner to save.
			mustSave = ensureCheckout(object);
			// unlink the current folders, from the last down, since each unlink shrinks the list
			for (int i = object.getFolderIdCount() - 1; i >= 0; i--) {
				object.unlink(object.getFolderId(i).getId());
			}
			object.link(folderSpec);
			if (mustSave) {
				object.save();
			}
		} catch (DfException ex) {
			// Cancelling the checkout discards the unlink and link changes made in this call.
			if (mustSave) {
				object.cancelCheckout();
			}
			throw ex;
		}
	}

	/**
	 * Checks if the specified object has a unique folder link, which points to
	 * the specified location.
	 * 
	 * @param object
	 * @param folderSpec
	 *            may consist of a path or an object id
	 * @return true if the specified location matches that of the object folder
	 *         link, false otherwise
	 * @throws DfException
	 *             in case of errors during the underlying calls
	 */
	public static boolean hasUniqueFolder(IDfSysObject object, String folderSpec)
			throws DfException {
		int nf = object.getFolderIdCount();
		// Zero links or several links never count as unique, even when one of them is folderSpec.
		if (nf != 1) {
			return false;
		}
		if (DfUtil.isObjectId(folderSpec)) {
			// Ids are compared as strings, so folderSpec must be written exactly as getId returns
			// it.
			return folderSpec.equals(object.getFolderId(0).getId());
		}
		// perform a lookup of the path into the folder
		IDfFolder currentFolder = (IDfFolder) object.getSession().getObject(object.getFolderId(0));
		// Only the first path of the folder is compared; a folder reachable by several paths
		// matches only on that one.
		return folderSpec.equals(currentFolder.getFolderPath(0));
	}

	/**
	 * Changes the status of an object to checked-out if not already in this
	 * state.
	 * 
	 * @param object
	 * @return true if the checkout operation was performed, false if the
	 *         operation was not necessary
	 */
	public static boolean ensureCheckout(IDfSysObject object) throws DfException {
		if (object.isCheckedOut()) {
			return false;
		}
		object.checkout();
		return true;
	}

	/** monitor used to synchronize certain blocks */
	private static Object monitor = new Object();
	
	
	/**
	 * Creates the cabinet and folders of the given path that do not exist yet
	 * and returns the id of the last one. New folders get the given ACL.
	 */
	public static IDfId createFolder(IDfSession sess, String path, String pathSep,
			String type, String basePath,String aclName) throws DfException
		{
			boolean cabinetStillToBeProcessed = true;
			
			IDfACL folderAcl = sess.getACL("dm_dbo", aclName);
			if (pathSep == null || pathSep.length() == 0)
				pathSep = "/";
			if (type == null || type.length() == 0)
				type = "dm_folder";
			IDfId currentId = null;
			StringBuffer bufFldrPath = new StringBuffer(48);
			
			// A basePath of "/" or shorter is ignored, so the cabinet is resolved from the first
			// token of path.
			if (basePath != null && basePath.length() > 1)
			{
				// check the basePath for all (at least one) base folders given within
				currentId = FolderUtils.getIdByPath(sess, basePath);
				if (!currentId.isNull())
				{
					// appropriate hierrchy of base folders already available
					bufFldrPath.append(basePath);
					cabinetStillToBeProcessed = false;
					int basePathLen = basePath.length();
					// The known base is cut off the front. For example, basePath "/Cab/A" with
					// path "/Cab/A/B/C" leaves "/B/C", so only B and C are looked up or created
					// under "/Cab/A".
					if (basePathLen <= path.length())
						path = path.substring(basePath.length());
				}
			}

			StringTokenizer tokFldrNames = new StringTokenizer(path, pathSep);
			if (cabinetStillToBeProcessed)
			{
				String cabinetName = tokFldrNames.nextToken();
				StringBuffer cabQual = new StringBuffer(32);
				cabQual.append("dm_cabinet where object_name='")
					.append(cabinetName.replace("'", "''"))
					.append("'");
				currentId = sess.getIdByQualification(cabQual.toString());
				if (currentId.isNull())
				{
					IDfFolder cab = (IDfFolder)sess.newObject("dm_cabinet");
					cab.setObjectName(cabinetName);
					cab.save();
					currentId = cab.getObjectId();
				}
				bufFldrPath.append(pathSep).append(cabinetName);
			}
			while (tokFldrNames.hasMoreTokens())
			{
				String parentPath = bufFldrPath.toString();
				String fldrName = tokFldrNames.nextToken();
				bufFldrPath.append(pathSep).append(fldrName);
				// well, this folder might have been created by another thread in the mean time!?
				// since I want the exec time to be as short as possible
				// take a light-weight monitor if needed
				synchronized (monitor)
				{
					currentId = FolderUtils.getIdByPath(sess, bufFldrPath.toString());
					if (currentId.isNull())
					{
						// the folder is needed to be created in any case
						IDfFolder newFldr = (IDfFolder)sess.newObject(type);
						newFldr.setObjectName(fldrName);
						newFldr.link(parentPath);
						newFldr.save();
						currentId = newFldr.getObjectId();
						
						// set the ACL
						newFldr.setACL(folderAcl);
						
						newFldr.save();
					}
				}
			}
			return currentId;
		}
		
		public static IDfId getIdByPath(IDfSession sess, String path)
			throws DfException
			{
				if (DfLogger.isDebugEnabled(logger)) {
					DfLogger.debug(logger, "getIdByPath got path: " + path, null, null);
				}
			
				int pathSepIndex = path.lastIndexOf('/');
				if (pathSepIndex == -1)
					return new DfId("000");
					
				StringBuffer bufQual = new StringBuffer(32);
				// A single leading "/" means a cabinet name. Deeper paths are looked up by name
				// inside the parent folder using FOLDER().
				if (pathSepIndex == 0)
				{
					// cabinet
					bufQual.append(" dm_cabinet where object_name='");
					bufQual.append(path.substring(1).replace("'", "''"));
					bufQual.append("'");
				}
				else
				{
					// folder
					bufQual.append(" dm_sysobject where FOLDER('");
					bufQual.append(path.substring(0, pathSepIndex).replace("'", "''"));
					bufQual.append("') ");
					bufQual.append(" and object_name='");
					bufQual.append(path.substring(pathSepIndex + 1).replace("'", "''"));
					bufQual.append("'");
				}
				
				return sess.getIdByQualification(bufQual.toString());
			}

}
