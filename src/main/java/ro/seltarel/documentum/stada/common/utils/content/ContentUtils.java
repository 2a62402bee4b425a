package ro.seltarel.documentum.stada.common.utils.content;

import com.documentum.com.DfClientX;
import com.documentum.com.IDfClientX;
import com.documentum.fc.client.IDfDocument;
import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfVirtualDocument;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLogger;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfList;
import com.documentum.operations.IDfCopyNode;
import com.documentum.operations.IDfCopyOperation;
import com.documentum.operations.IDfExportNode;
import com.documentum.operations.IDfExportOperation;
import com.documentum.operations.IDfOperation;
import com.documentum.operations.IDfOperationError;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import ro.seltarel.documentum.stada.common.utils.common.CommonUtils;
import ro.seltarel.documentum.stada.common.utils.query.QueryUtils;

public class ContentUtils {

	/**
	 * Copies the object (or virtual document) into the destination folder
	 * under a new name.
	 * 
	 * @param srcObject
	 * @param destination
	 * @param session
	 * @param targetName
	 * @throws DfException
	 * @return copy object
	 */
	public IDfDocument doCopy(IDfSysObject srcObject, IDfFolder destination, IDfSession session, String targetName)
			throws DfException {
		
		final IDfClientX clientx = new DfClientX();

		// A missing source or destination is logged and answered with null rather than an
		// exception, so callers must check the result.
		if (srcObject == null) {
			DfLogger.error(this, "Source object " + srcObject + " can not be found.", null, null);
			return null;
		}

		if (destination == null) {
			DfLogger.error(this, "Destination folder or cabinet " + destination
					+ " does not exist in the Docbase!", null, null);
			return null;
		}

		final IDfCopyOperation operation = clientx.getCopyOperation();

		operation.setDestinationFolderId(destination.getObjectId()); // setezi
																				// folder-ul
																				// de
																				// destinatie
		operation.setDeepFolders(true);
		operation.setCopyPreference(2);

		IDfCopyNode node = null;

		if (srcObject.isVirtualDocument()) {
			// A virtual document is added as a whole, bound to the "CURRENT" version label, so its
			// structure is copied along with the root.
			IDfVirtualDocument vDoc = srcObject.asVirtualDocument("CURRENT", false);
			node = (IDfCopyNode) operation.add(vDoc);
			node.setNewObjectName(targetName);
		} else {
			node = (IDfCopyNode) operation.add(srcObject);
			node.setNewObjectName(targetName);
		}

		// executeOperation throws on any failure, so the node is only read after a copy that
		// succeeded.
		executeOperation(operation);

		// The new object must be an IDfDocument; a copy of another sysobject type throws
		// ClassCastException here.
		IDfDocument iDfDocNew = (IDfDocument) node.getNewObject();
		DfLogger.debug(this, "Copy operation complete.", null, null);

		return iDfDocNew;
	}

	/**
	 * Executes the operation and throws a DfException with the collected
	 * error messages if it fails.
	 * 
	 * @param operation
	 * @return the executed operation
	 * @throws DfException
	 */
	public IDfOperation executeOperation(IDfOperation operation) throws DfException {
		boolean executeFlag = operation.execute();
		if (!executeFlag) {
			final IDfList errorList = operation.getErrors();
			String message = "";
			IDfOperationError error = null;
			// Messages are joined in list order with no separator, so one exception carries every
			// error the operation reported.
			for (int i = 0; i < errorList.getCount(); ++i) {
				error = (IDfOperationError) errorList.get(i);
				message += error.getMessage();
								
			}
			DfLogger.error(this, " Errors:" + message, null, null);			
			DfException e = new DfException();
			e.setMessage(message);
			throw e;
		}
		return operation;
	}

	

	/**
	 * Method to executes a specified query. Uses exportDocuments method to
	 * export the content.
	 * 
	 * @param session
	 * @param query
	 *            the query to be executed in the repository
	 * @param rootPath
	 *            the file system location that will the base for creating the
	 *            file and folders
	 * @param folderName
	 *            the folder to create under the rootPath
	 * @return the documents exported
	 * @throws DfException
	 *             in case of errors during the underlying calls
	 */
	public File[] exportFromQuery(IDfSession session, String query, File rootPath, String folderName) throws DfException {
		File path = new File(rootPath, folderName);
		// An existing target folder makes the whole export a no-op, so files from an earlier run
		// are never mixed with new ones.
		if (path.exists()) {
			DfLogger.warn(this, "exportFromQuery - cannot create folder: " + path + " since the folder exists", null, null);
			return new File[0];
		}

		// first execute the query to get the ids
		IDfId[] docIds = QueryUtils.getIds(session, query);
		if (CommonUtils.isEmpty(docIds)) {
			DfLogger.info(this, "exportFromQuery - no documents returned from query: " + query, null, null);
			return new File[0];
		}
		DfLogger.info(this, "exportFromQuery - documents found: " + docIds.length, null, null);

		// The folder is created only once the query has returned ids, so a query with no results
		// leaves no empty directory behind.
		path.mkdir();

		return exportDocuments(session, docIds, path);
	}

	/**
	 * Generic method that accepts a set of ids to be exported. For each id (so
	 * "nested folders" are not allowed) it performs the following: creates the
	 * local file using the object name and adds the file to the exported
	 * objects list. For nested folders or documents with no content the method
	 * will ignore them. "Updates the repository" is disabled when exporting so
	 * that the export does not register in the registry which inflates the
	 * registry file size.
	 * 
	 * @param session
	 * @param docIds
	 * @param path
	 * @return the array containing all files where the content was created
	 * @throws DfException
	 *             in case of errors during the underlying calls
	 */
	public File[] exportDocuments(IDfSession session, IDfId[] docIds, File path) throws DfException {

		IDfExportOperation exportOperation = new DfClientX().getExportOperation();
		exportOperation.setSession(session);
		// Registry updates are disabled so exported files are not tracked in the local registry,
		// which keeps that registry file from growing.
		exportOperation.disableRegistryUpdates(true);
		exportOperation.setDestinationDirectory(path.getAbsolutePath());
		// now add the documents and their content
		for (int i = 0; i < docIds.length; i++) {
			IDfSysObject object = (IDfSysObject) session.getObject(docIds[i]);
			// Folders, cabinets (subtypes of dm_folder) and objects with zero content size are
			// skipped with a warning; they are not treated as errors.
			if (isDocumentObject(object) && object.getContentSize() > 0) {
				exportOperation.add(object);
			} else {
				DfLogger.warn(this, "exportDocuments - object [" + object.getObjectId()
						+ "] is a folder or doen not have content", null, null);
			}
		}
		// If every id was skipped there is nothing to execute, so an empty array is returned
		// instead.
		if (exportOperation.getObjects().getCount() == 0) {
			DfLogger.warn(this, "exportDocuments - no files to export", null, null);
			return new File[0];
		}

		// execute and place content in target file
		boolean success = exportOperation.execute();
		if (!success) {
			DfLogger.error(this, "exportDocuments - export operation did not succed", null, null);
			// Only the first reported error is rethrown; the rest of the error list is dropped.
			if (exportOperation.getErrors().getCount() > 0) {
				IDfOperationError error = (IDfOperationError) exportOperation.getErrors().get(0);
				throw error.getException();
			} else {
				throw new DfException("unable to export documents");
			}
		}
		// all done, return the files where content was placed
		Collection files = new ArrayList();
		for (int i = 0; i < exportOperation.getNodes().getCount(); i++) {
			IDfExportNode node = (IDfExportNode) exportOperation.getNodes().get(i);
			// will check if there's content
			String filePath = node.getFilePath();
			// Nodes without a file path produced no local file and are left out of the result.
			if (filePath != null) {
				files.add(new File(filePath));
			}
		}
		// The count is compared with the number of ids received, so skipped objects also count as
		// missing. For example, 5 ids with 1 folder gives "only 4/5".
		if (files.size() != docIds.length) {
			DfLogger.warn(this, "exportDocuments - only " + files.size() + "/" + docIds.length + " exported", null, null);
		} else {
			DfLogger.debug(this, "exportDocuments - succesfully exported " + files.size() + " documents", null, null);
		}
		return (File[]) files.toArray(new File[files.size()]);
	}

	/**
	 * Checks if the provided object is a folder.
	 * 
	 * @param object
	 * @return true if the provided persistent object is of type "dm_folder"
	 *         false otherwise
	 * @throws DfException
	 *             in case of errors during the underlying calls
	 */
	private boolean isFolder(IDfPersistentObject object) throws DfException {
		return isType(object, "dm_folder");
	}

	/**
	 * Checks if the provided object is a document. It does this only by
	 * checking it's a dm_sysobject and not a dm_folder. It does not checks if the
	 * object is a document or DD since that search is best handled via queries.
	 * 
	 * @param object
	 * @return true if the provided persistent object is of type "dm_sysobject"
	 *         but not a "dm_folder" false otherwise
	 * @throws DfException
	 *             in case of errors during the underlying calls
	 */
	private boolean isDocumentObject(IDfPersistentObject object) throws DfException {
		if (isType(object, "dm_sysobject") && !isType(object, "dm_folder")) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the provided object is of the type specified or is a sub-type
	 * of the specified type
	 * 
	 * @param object
	 * @param typeName
	 * @return true if the provided object type matches the type specified or it
	 *         is a sub-type of it, false otherwise
	 * @throws DfException
	 *             in case of errors during the underlying calls
	 */
	private boolean isType(IDfPersistentObject object, String typeName) throws DfException {
		// Matches the exact type name or any subtype, so "dm_sysobject" also matches documents and
		// folders.
		if (!object.getType().getName().equals(typeName) && !object.getType().isSubTypeOf(typeName)) {
			return false;
		}
		return true;
	}
}
