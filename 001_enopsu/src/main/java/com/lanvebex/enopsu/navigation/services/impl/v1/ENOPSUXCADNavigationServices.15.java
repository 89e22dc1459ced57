package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUBPSDocumentUtils;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollection;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Dataobject;
import com.lanvebex.enovia.e6wv2.foundation.jaxbext.DataelementMap;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.common.services.itf.utility.ENOXStreamInformation;
import com.lanvebex.enox.common.services.itf.utility.ENOXTicketInformation;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import matrix.db.Context;
import matrix.util.UUID;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Navigation services that build a download ticket and per-file stream information for BPS
 * documents, reaching Document.requestDownloadTicket through reflection.
 */
public class ENOPSUXCADNavigationServices extends ENOPSUNavigationServices implements
		IENOXXCADNavigationServices
{

	/** Slf4j Logger **/
	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUXCADNavigationServices.class);

	/**
	 * Returns a single entry mapping one ticket to the streams of every file of every requested
	 * document.
	 */
	@Override
	public Map<ENOXTicketInformation, List<ENOXStreamInformation>> getCheckoutTicketForBPSDocuments(
			IENOXContext iContext, List<IENOXComponentId> iBPSDocumentIds, boolean hasWriteAccess)
			throws Exception
	{
		mlogger.debug("#### Entering ENOPSUNavigationServices::getCheckoutTicketForBPSDocument ... ");

		if(null == iBPSDocumentIds || iBPSDocumentIds.isEmpty()) {
			throw new Exception("Parameter iBPSDocumentIds is null or empty.");
		}

		List<String> lBPSDocsId = new ArrayList<String>();
		ENOXTicketInformation lENXTicketInfo = null;
		List<ENOXStreamInformation> lENXStreamInfo = new ArrayList<ENOXStreamInformation>();
		Map<ENOXTicketInformation, List<ENOXStreamInformation>> lBPSDocsMap = new HashMap<>();

		try {

			Class<?> classDocument = Class.forName("com.lanvebex.enovia.document.Document");
			Object document = classDocument.newInstance();

			String methodName = "requestDownloadTicket";
			// iContext must be an ENOPSUContext, or the cast throws ClassCastException.
			ENOPSUContext lOpsUCntxt =(ENOPSUContext)iContext;
			Context lOpsUSecCntxt = lOpsUCntxt.getSecondaryContext();
			
			// The session host is only the argument to requestDownloadTicket; the base URL from
			// the returned ticket replaces it.
			String baseUrl = lOpsUSecCntxt.getSession().getHost();

			Datacollection dc = new Datacollection();
			for (IENOXComponentId lBPSDocumentId : iBPSDocumentIds) {
				String lBPSDocId = lBPSDocumentId.getPublicId();
				lBPSDocsId.add(lBPSDocId);

                Dataobject dataObj = new Dataobject();
                dataObj.setId(lBPSDocId);
                dc.getDataobjects().add(dataObj);
			}
            // Arguments passed to Document.requestDownloadTicket
            Object[] parameterValues = { lOpsUSecCntxt, dc, baseUrl, false, null, false, false, false, false, false };

			Method[] methods = classDocument.getDeclaredMethods();

			// Only the first declared method with this name is invoked, so parameterValues must
			// match its ten parameters or invoke throws. If none matches, the ticket stays null.
			for (Method m : methods) {
				if(m.getName().equals(methodName)) {
					m.setAccessible(true);
					mlogger.debug("Invoke : " + m.getName() + ", from class : " + classDocument.getName());
					Dataobject ticketDataObject = (Dataobject) m.invoke(document, parameterValues);
					mlogger.debug("Ticket received : " + (null != ticketDataObject));

					String url = (String) ticketDataObject.getDataelements().get("ticketURL");
					// The ticket URL must contain this marker, otherwise decodedUrl[1] is out of
					// bounds. For example "h/fcs?__fcs__jobTicket=a%2Bb" gives base "h/fcs" and
					// ticket "a+b".
					String[] decodedUrl = url.split("\\?__fcs__jobTicket=");
					baseUrl = decodedUrl[0];

					String jobTicket = URLDecoder.decode(decodedUrl[1], StandardCharsets.UTF_8);
					lENXTicketInfo = new ENOXTicketInformation(jobTicket, baseUrl);
					break;
				}
			}

			// Get Document related information required to generate stream information
			List busSelects = new ArrayList<>();
			busSelects.add(ENOPSUBPSDocumentUtils.BPSDocUtils_SELECT_ID);
			busSelects.add(ENOPSUBPSDocumentUtils.BPSDocUtils_SELECT_DOCUMENT_FILES);
			busSelects.add(ENOPSUBPSDocumentUtils.BPSDocUtils_SELECT_DOCUMENT_FILE_SIZES);
			Datacollection lDataCollection = ENOPSUBPSDocumentUtils.getBPSDocumentsInfo(iContext, lBPSDocsId, busSelects);

			// Create Stream Information list
			if(null != lDataCollection) {
				List<Dataobject> lDataObjectList = lDataCollection.getDataobjects();
				if(null != lDataObjectList && !lDataObjectList.isEmpty()) {
					mlogger.debug("DataObjectList size after invoke : " + lDataObjectList.size());
					for(Dataobject obj : lDataObjectList) {
						if(null != obj) {
							DataelementMap lElemMap = obj.getDataelements();
							if(null != lElemMap && !lElemMap.isEmpty()) {
								mlogger.debug("DataElemMap size after invoke : " + lElemMap.size());
								String lDocId = (String)lElemMap.get(ENOPSUBPSDocumentUtils.BPSDocUtils_SELECT_ID.getName());
								@SuppressWarnings("unchecked")
								List<String> lDocsFileName = (List<String>)lElemMap.get(ENOPSUBPSDocumentUtils.BPSDocUtils_SELECT_DOCUMENT_FILES.getName());
								@SuppressWarnings("unchecked")
								List<String> lDocsFileSize = (List<String>)lElemMap.get(ENOPSUBPSDocumentUtils.BPSDocUtils_SELECT_DOCUMENT_FILE_SIZES.getName());
								// Names and sizes are paired by index, so the sizes list must be
								// at least as long as the names list.
								for(int i = 0; i < lDocsFileName.size(); i++) {
									String lFileName = lDocsFileName.get(i);
									String lFileSize = lDocsFileSize.get(i);
									mlogger.debug("Create one ENOXStreamInformation for Doc Id : " + lDocId + ", and file : " + lFileName + ", with size : " + lFileSize);
									String lStreamId = UUID.getNewUUIDHEXString();
									// All files of one document share this component id, while
									// each file gets its own stream id.
									IENOXComponentId lCompId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, lDocId);
									ENOXStreamInformation lENXStreamInfoObj = new ENOXStreamInformation(lStreamId, "", "", lCompId, "", "");
									lENXStreamInfoObj.setStreamName(lFileName);
									lENXStreamInfoObj.setFileSize(lFileSize);
									lENXStreamInfo.add(lENXStreamInfoObj);
								}
							}
						}
					}
				}
			}
		} catch (Exception eEx) {
			// The exception is rethrown unchanged after its stack trace is printed.
			eEx.printStackTrace();
			throw eEx;
		}

		// The single ticket is the key for the streams of all documents, even when the stream list
		// is empty.
		lBPSDocsMap.put(lENXTicketInfo, lENXStreamInfo);

		return lBPSDocsMap;
	}

}
