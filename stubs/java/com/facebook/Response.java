/*
 * Stand-in for the Facebook SDK 3: the answer to a Graph request. No Graph server can be had
 * here, so every response is empty.
 */
package com.facebook;

public class Response
{
}
