/*
 * Parsed answer to a create request, holding only the new id.
 */
package com.zalbevia.student.response;

public class EntityCreateResponse {
    public int id;
}
