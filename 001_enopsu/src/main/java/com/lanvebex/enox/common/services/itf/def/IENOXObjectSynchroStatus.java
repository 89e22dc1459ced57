package com.lanvebex.enox.common.services.itf.def;

/**
 * Synchronisation status of an object (a component or a relation) against its XCAD data.
 * ENOXComponentSynchroStatus and ENOXRelationSynchroStatus are its two kinds.
 */
public interface IENOXObjectSynchroStatus {
}
