/*
 * Declares an empty class with no fields or methods.
 */
package com.evleria.ugc.photo.sql;

public class UgcSqlUser
{

}
