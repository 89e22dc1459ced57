// Stand-in for the platform's navigation handles: NavBus.BusObject and NavBus.BusConnection wrap an oxid of
// the stand-in Database (equal when their oxids are); NavBus.Provider makes them. An expand links the
// handles it makes: an object's children are the connections it went through, a connection's from and to
// ends the objects it went from and reached. A handle's text is "physicalid,type,kind".
package com.lanvebex.platform.model.itf.nav;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;

public abstract class NavBus implements INavBus, IOxIdentifiable {
	protected final Oxid oxid;

	protected NavBus(Oxid iOxid) {
		oxid = iOxid;
	}

	@Override
	public Oxid getOxid() {
		return oxid;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NavBus && ((NavBus) o).oxid.equals(oxid);
	}

	@Override
	public int hashCode() {
		return oxid.hashCode();
	}

	@Override
	public String toString() {
		return oxid.getPhysicalid() + "," + oxid.getType() + "," + oxid.getKind();
	}

	public static class BusObject extends NavBus implements INavBusObject {
		private final List<INavBusConnection> children = new ArrayList<INavBusConnection>();

		public BusObject(Oxid iOxid) {
			super(iOxid);
		}

		@Override
		public List<INavBusConnection> listChildren() {
			return children;
		}
	}

	public static class BusConnection extends NavBus implements INavBusConnection {
		private INavBusObject to;
		private INavBusObject from;

		public BusConnection(Oxid iOxid) {
			super(iOxid);
		}

		@Override
		public INavBusObject getTo() {
			return to;
		}

		public void setTo(INavBusObject iTo) {
			to = iTo;
		}

		@Override
		public INavBusObject getFrom() {
			return from;
		}

		public void setFrom(INavBusObject iFrom) {
			from = iFrom;
		}
	}

	public static class Provider implements INavBusProvider {
		@Override
		public INavBusObject createNavBusObject(Context iContext, Oxid iOxid) throws Exception {
			if (iContext.getDatabase().object(iOxid.getPhysicalid()) == null)
				throw new Exception("No business object " + iOxid.getPhysicalid());
			return new BusObject(iOxid);
		}

		@Override
		public INavBusConnection createNavBusConnection(Context iContext, Oxid iOxid) throws Exception {
			if (iContext.getDatabase().connection(iOxid.getPhysicalid()) == null)
				throw new Exception("No connection " + iOxid.getPhysicalid());
			return new BusConnection(iOxid);
		}
	}
}
