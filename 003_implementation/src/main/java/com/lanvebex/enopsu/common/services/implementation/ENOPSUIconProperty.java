/*
 * Computes the Icon string property of an ENOPSU object. It takes the business type from the id's
 * nav bus, asks IconThumbnail for a subtype from that type and the optional attributes, then asks
 * for the icon URL of that type and subtype, both through the secondary context. When a thread
 * profiler exists, each of the two calls is timed as a nested step.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enong.foundation.IconThumbnail;
import com.lanvebex.enox.common.services.itf.def.IENOXComputedProperty;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import java.util.Map;

import matrix.db.Context;

import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * Class ENOPSUIconProperty implements the IENOXComputedProperty interface to compute 
 * the Icon property of the ENOX kernel
 * 
 * @see IconThumbnail
 */
public class ENOPSUIconProperty extends ENOPSUComputedProperty implements IENOXComputedProperty 
{

	/**
	 * Constructor of ENOPSUIconProperty
	 */
	public ENOPSUIconProperty()
	{

	}
	
	@Override
	public IENOXProperty compute(IENOXContext oContext, IENOXObjectId oId)
	throws Exception
	{
		// The two-argument form passes null attributes on to getSubtype.
		return compute(oContext,oId, null);
	}

	@Override
	public IENOXProperty compute(IENOXContext oContext, 
			                     IENOXObjectId oId,
			                     Map<String,Object> mAttributes) 
	throws Exception
	{
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;

        if (profilerRegistry != null) 
        {
          profiler = profilerRegistry.get(ENOXDeclarations.PROFILING_IENOXCOMPUTEDPROPERTY_COMPUTE);
        }

		// identify the business type
		String sType = "";
		// Unlike the globaltype property, there is no type check here: a null id, or one that is
		// not an ENOPSUObjectId, throws, and the context must likewise be an ENOPSUContext.
		ENOPSUObjectId oxId = (ENOPSUObjectId) oId;
		// An id without a nav bus keeps an empty type for both lookups.
		if(oxId.isNavBus())
		{
			sType = ((IOxIdentifiable)oxId._navbus).getOxid().getType();
		}
		
    // get our Thumbnail helper instance
    IconThumbnail oIconT = IconThumbnail.getInstance();

    Context secCtx = ((ENOPSUContext) oContext).getSecondaryContext();
    if (profiler != null)
    {
      profiler.startNested(IconThumbnail.PROFILING_ICONTHUMBNAIL_GETSUBTYPE);
    }
    String sSubType = oIconT.getSubtype(secCtx, sType, mAttributes);

    if (profiler != null)
    {
      profiler.startNested(IconThumbnail.PROFILING_ICONTHUMBNAIL_GETICON);
    }
    String sURL = oIconT.getIcon(secCtx, sType, sSubType);

    IENOXProperty.TYPE propertyTypeSTring               = IENOXProperty.TYPE.STRING;
    IENOXProperty.FORMAT propertyFormatSTring           = IENOXProperty.FORMAT.STRING; 
    // The URL is stored as given by getIcon, with no check for null or empty.
    IENOXProperty oProp= ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName,oContext,
                  propertyTypeSTring,
                  ENOXDeclarations.sIcon, 
                  sURL, 
                  propertyFormatSTring
                  );
    return oProp;
  }
}
