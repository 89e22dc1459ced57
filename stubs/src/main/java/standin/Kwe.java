// Stand-in for the platform: the knowledge values and the business logic of the stand-in. Its only
// business logic is the creation one ("New"): a new object gets a new PLMEntity.PLM_ExternalID from the
// Database's autonaming.
package standin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.IPLMKweFactoryWithBLs;
import com.lanvebex.knowledge_itfs.KweValueException;
import com.lanvebex.lifecycle.services.BusinessLogicLWTargetObjectWrapper;

import matrix.db.Context;

/**
 * Values are all Strings: their number forms are parsed from the text on each call, text that does
 * not parse gives KweValueException, any text but "true" reads as false, and dates always fail.
 */
public class Kwe {

	/** A value type of the knowledge language (String, Integer, ...): it has no attributes. */
	public static class ValueType implements IKweType {
		private final String name;

		public ValueType(String iName) {
			name = iName;
		}

		public List<String> getAttributes(boolean iInherited) {
			return new ArrayList<String>();
		}

		public boolean isaKindOf(String iType) {
			return name.equals(iType);
		}
	}

	public static class StringValue implements IKweValue {
		private final String value;

		public StringValue(String iValue) {
			value = iValue;
		}

		public IKweType getType() {
			return new ValueType("String");
		}

		public Object instanceValue() {
			return value;
		}

		public boolean booleanValue() {
			return Boolean.parseBoolean(value);
		}

		public int intValue() throws KweValueException {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				throw new KweValueException("Not an integer: " + value);
			}
		}

		public double realValue() throws KweValueException {
			try {
				return Double.parseDouble(value);
			} catch (NumberFormatException e) {
				throw new KweValueException("Not a real: " + value);
			}
		}

		public String stringValue() {
			return value;
		}

		public Date dateValue() throws KweValueException {
			throw new KweValueException("Not a date: " + value);
		}
	}

	public static class ValueFactory implements IKweValueFactory {
		public IKweValue createString(Context iContext, String iValue) {
			return new StringValue(iValue);
		}
	}

	public static class BusinessLogic implements IPLMKweFactoryWithBLs {
		public void initializeProxyWithBusinessLogic(Context iContext, Map<String, IKweValue> iParameters, IKweInstance iProxy) throws Exception {
			IKweValue lOperation = iParameters.get("OperationId");
			if (lOperation == null || !"New".equals(lOperation.stringValue()))
				return;
			BusinessLogicLWTargetObjectWrapper lProxy = (BusinessLogicLWTargetObjectWrapper) iProxy;
			// Database.newName advances the counter that newId also uses.
			lProxy.getModifiedAttributes().put("PLMEntity.PLM_ExternalID", new StringValue(iContext.getDatabase().newName(lProxy.getTypeName())));
		}
	}
}
