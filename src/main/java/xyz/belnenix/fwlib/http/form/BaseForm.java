/*
 * Empty abstract base for request form payloads such as LoginForm.
 */
package xyz.belnenix.fwlib.http.form;

public abstract class BaseForm {
}
