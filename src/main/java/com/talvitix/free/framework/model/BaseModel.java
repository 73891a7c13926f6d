package com.talvitix.free.framework.model;

/**
 * The base type of a row that a BaseTable stores.
 */
public abstract class BaseModel {
}
