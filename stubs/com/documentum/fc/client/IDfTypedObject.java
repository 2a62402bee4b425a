// Stand-in for DFC's IDfTypedObject: attribute access on a row or an object.
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfAttr;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfTime;

public interface IDfTypedObject {

    IDfSession getSession();

    int getAttrCount() throws DfException;

    IDfAttr getAttr(int index) throws DfException;

    boolean isNull(String attrName) throws DfException;

    String getString(String attrName) throws DfException;

    int getInt(String attrName) throws DfException;

    boolean getBoolean(String attrName) throws DfException;

    double getDouble(String attrName) throws DfException;

    IDfId getId(String attrName) throws DfException;

    IDfTime getTime(String attrName) throws DfException;

    String getAllRepeatingStrings(String attrName, String separator) throws DfException;

    int findId(String attrName, IDfId value) throws DfException;

    void setString(String attrName, String value) throws DfException;

    void setInt(String attrName, int value) throws DfException;

    void setBoolean(String attrName, boolean value) throws DfException;

    void setDouble(String attrName, double value) throws DfException;

    void setId(String attrName, IDfId value) throws DfException;

    void setTime(String attrName, IDfTime value) throws DfException;

    void appendString(String attrName, String value) throws DfException;

    void appendInt(String attrName, int value) throws DfException;

    void appendId(String attrName, IDfId value) throws DfException;
}
