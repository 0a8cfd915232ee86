package com.elronor.persistence.providers.jdo.kodo;

/**
 * The mapping factory named in the persistence properties. The persistence engine in use keeps
 * its objects by identity and needs no mapping of its own.
 */
public class CycloneMappingFactory
{
}
