/*
 * Declares the public class ToolSendMail with no fields or methods.
 */
package app.bratenor;

public class ToolSendMail {
}
