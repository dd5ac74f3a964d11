/*
 * Body of the logout call, with no fields, so the answer's content is ignored.
 */
package com.renvivex.retrofit.model.resonses;

public class LogOutResponse {
}
