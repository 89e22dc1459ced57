/*
 * Computes the globaltype string property of an ENOPSU object by mapping its business type to
 * ds6w:Part, ds6w:Instance or ds6w:Document. The choice depends on whether the platform dictionary
 * reports the type as a kind of VPMReference, VPMInstance or VPMRepReference. Results go into a
 * static concurrent cache that every instance and thread shares, seeded with the three base types,
 * so the dictionary is asked about a type only until its result is cached.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXComputedProperty;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import matrix.db.Context;

import org.slf4j.profiler.ProfilerRegistry;

/**
 * Class ENOPSUGlobalTypeProperty implements the IENOXComputedProperty interface to compute 
 * the globaltype property of the ENOX kernel
 * 
 */
public class ENOPSUGlobalTypeProperty extends ENOPSUComputedProperty implements IENOXComputedProperty 
{
	/**
	 * initCache runs during class initialization, before the declarations below; this works
	 * because those are compile-time string constants and are inlined here.
	 */
	static final Map<String,String> TYPECACHE	= initCache();
	
	static final String DOCUMENT				= "ds6w:Document";
	static final String INSTANCE				= "ds6w:Instance";
	static final String PART						= "ds6w:Part";
	
	static final String PRODUCT_REFERENCE		= "VPMReference";
	static final String PRODUCT_INSTANCE		= "VPMInstance";
	static final String PRODUCT_REPRESENTATION	= "VPMRepReference";
	
	@Override
	public IENOXProperty compute(IENOXContext oContext, IENOXObjectId oId) 
	throws Exception
	{
		return compute(oContext,oId,null);
	}
	

	@Override
	public IENOXProperty compute(IENOXContext oContext, 
			                     IENOXObjectId oId,
			                     Map<String,Object> mAttributes) 
	throws Exception
	{
		// A null context or id gives null rather than a property, and so does an id that is not an
		// ENOPSUObjectId.
		if(null == oContext || null == oId) 
			return null;
		
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();

        if (profilerRegistry != null) 
        {
          profilerRegistry.get(ENOXDeclarations.PROFILING_IENOXCOMPUTEDPROPERTY_COMPUTE);
        }
        
        IENOXProperty oGlobalTypeProperty = null;
        
        if( oId instanceof ENOPSUObjectId) 
        {
        	ENOPSUObjectId oxId = (ENOPSUObjectId) oId;
        	// Stays empty unless the id wraps a nav bus, which is the only source of a type here.
        	String sType = "";
        	
        	if(oxId.isNavBus())
        	{
        		sType = ((IOxIdentifiable)oxId._navbus).getOxid().getType();
        	}
        	
        	String sGlobaltype = "";
        	// A hit skips the dictionary; for example, VPMInstance is seeded as ds6w:Instance. A
        	// miss with a context that is not an ENOPSUContext leaves the value empty and caches
        	// nothing, so the next call tries again.
        	if(null != TYPECACHE && TYPECACHE.containsKey(sType))
        	{
        		sGlobaltype = TYPECACHE.get(sType);
        	}       	
        	else if(oContext instanceof ENOPSUContext)
        	{
    			ENOPSUContext ctx 	= (ENOPSUContext) oContext; 
        		Context secCtx 		= ctx.getSecondaryContext();
        		
        		// The checks run in this order and the first match wins, so a type that is a kind
        		// of more than one base gets the earliest. An exception from isKindOf leaves
        		// compute and caches nothing.
        		if(isKindOf(secCtx,PRODUCT_REFERENCE,sType))
        		{
        			sGlobaltype = PART;
        			TYPECACHE.put(sType,sGlobaltype);
        		}
        		else if(isKindOf(secCtx,PRODUCT_INSTANCE,sType))
        		{
        			sGlobaltype = INSTANCE;
        			TYPECACHE.put(sType,sGlobaltype);
        		}
        		
        		else if(isKindOf(secCtx,PRODUCT_REPRESENTATION,sType))
        		{
        			sGlobaltype = DOCUMENT;
        			TYPECACHE.put(sType,sGlobaltype);
        		}
        		
        		else
        		{
        			// Types other than the VPM ones get an empty global type
        			TYPECACHE.put(sType, sGlobaltype);
        		}
        	}
        	
        	IENOXProperty.TYPE propertyTypeSTring               = IENOXProperty.TYPE.STRING;
            IENOXProperty.FORMAT propertyFormatSTring           = IENOXProperty.FORMAT.STRING; 
        	  
        	// The property is created even when the global type is empty, so callers get an empty
        	// string value rather than null.
        	oGlobalTypeProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName,
        			                                                  oContext, 
        			                                                  propertyTypeSTring,
        			                                                  ENOXDeclarations.sGlobalType, 
        			                                                  sGlobaltype, 
        			                                                  propertyFormatSTring
        			                                                  );
        }
        
        return oGlobalTypeProperty;
	}
	
	private boolean isKindOf(Context ctx, String sKindType, String sType) throws Exception 
	{
		boolean b = false;

		// Null inputs, a missing dictionary or a type the dictionary does not know all throw
		// instead of answering false.
		if(null == ctx || null == sKindType || null == sType )
			throw new Exception("Invalid Input Parameter");
		
		IPLMDictionaryPublicFactory oFactory		= new  IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicItf oDicitonary			= oFactory.getDictionary();
	
		if(null == oDicitonary)
			throw new Exception("Internal Error");
		
		IPLMDictionaryPublicClassItf parent = oDicitonary.getClass(ctx,sType);
		
		if(null == parent)
			throw new Exception("Internal Error");
			
		b =((IPLMDictionaryPublicEntityItf)parent).isKindOf(ctx, sKindType);

		return b;
	}
	

	private static Map<String, String> initCache()
	{
		Map<String, String> cache= new ConcurrentHashMap<String, String>();
		
		cache.put(PRODUCT_REFERENCE, PART);
		cache.put(PRODUCT_INSTANCE, INSTANCE);
		cache.put(PRODUCT_REPRESENTATION, DOCUMENT);
		return cache;
	}
}
