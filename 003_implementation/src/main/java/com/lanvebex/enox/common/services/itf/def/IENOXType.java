package com.lanvebex.enox.common.services.itf.def;

/**
 * The ENOX type of a component.
 */
public interface IENOXType {
}
