package com.belsaro.mdc.android.dao;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.MdcScript;

import java.util.Vector;

/**
 * The Class AExtDAOScripts.
 */
public class AExtDAOScripts extends DAOScripts {

    /**
     * AExtDAOScripts constructor.
     */
    AExtDAOScripts(AppDb appdb) {
		super(appdb);
	}

	
	/**
	 * Retrieve the record referred by <code>idq</code> mdc_script field type = 1
	 * 
	 * @param idq the questionnaire object identifier for retrieve the corresponding script record
	 * @return the record exist otherwise null
	 */
	public MdcScript getQuestionnaireScript(int idq) throws Exception{
		// All single-record lookups here pass the question id first, then idq, action and type. A
		// questionnaire script has no question or action, so both are 0.
		return super.getRecord(0, idq, 0, 1);
	}
	
    /**
     * Retrieve the record referred by <code>idq</code> and <code>idd</code> mdc_script field type = 11
     * 
     * @param idq the questionnaire object identifier for retrieve the corresponding script record
     * @param idd the question object identifier for retrieve the corresponding script record
     * @return the record exist otherwise null
     */
    public MdcScript getQuestionExitScript(int idq, int idd) throws Exception{
        // Exit (11) and enter (10) scripts belong to one question, so action stays 0.
        return super.getRecord(idd, idq, 0, 11);
    }
    
    /**
     * Retrieve the record referred by <code>idq</code> and <code>idd</code> mdc_script field type = 10
     * 
     * @param idq the questionnaire object identifier for retrieve the corresponding script record
     * @param idd the question object identifier for retrieve the corresponding script record
     * @return the record exist otherwise null
     */
    public MdcScript getQuestionEnterScript(int idq, int idd) throws Exception{
        return super.getRecord(idd, idq, 0, 10);
    }

    /**
     * Retrieve the record referred by <code>idq</code> and <code>idd</code> mdc_script field type = 101 with action field = <code>ida</code>
     * 
     * @param idq the questionnaire object identifier for retrieve the corresponding script record
     * @param idd the question object identifier for retrieve the corresponding script record
     * @return the record exist otherwise null
     */
    public MdcScript getQuestionActionScript(int idq, int idd, int ida) throws Exception{
        // Only action scripts use the third argument; ida selects one among the question's type
        // 101 scripts.
        return super.getRecord(idd, idq, ida, 101);
    }
    
    /**
     * Retrieve all the records referred by <code>idq</code> and <code>idd</code> mdc_script field type = 101
     * 
     * @param idq the questionnaire object identifier for retrieve the corresponding script record
     * @param idd the question object identifier for retrieve the corresponding script record
     * @return the record exist otherwise null
     */
    public Vector<MdcScript> getQuestionActionsScripts(int idq, int idd) throws Exception{
        return super.getRecord(idq, idd, 101);
    }
    
    /**
     * Retrieve the record referred by <code>idq</code> and <code>idd</code> mdc_script field type = 12
     * 
     * @param idq the questionnaire object identifier for retrieve the corresponding script record
     * @param idd the question object identifier for retrieve the corresponding script record
     * @return the record exist otherwise null
     */
    public MdcScript getQuestionSummaryPdfMappingScript(int idq, int idd) throws Exception{
        // Same lookup shape as the enter and exit scripts, with type 12 and action 0.
        return super.getRecord(idd, idq, 0, 12);
    }
	
}
