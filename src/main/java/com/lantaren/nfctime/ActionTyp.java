/*
 * Enumerates the six action kinds that BaseEvent keeps in its action field.
 */
package com.lantaren.nfctime;

//ACTIONTYP
////////////////////////////////////////////////////////////
public enum ActionTyp
{
	TCOMES,
    TGOES,
    TBUISNESSERRAND,
    TBREAK,
    TASK,
    TUNDEF
}
