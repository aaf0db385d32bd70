/*
 * Unchecked error whose message getParameterValueMap collects into its error list.
 */
package org.tornenex.genee.gui.parameters;

public class ValidationException extends RuntimeException
{
    public ValidationException(String message)
    {
        super(message);
    }
}
