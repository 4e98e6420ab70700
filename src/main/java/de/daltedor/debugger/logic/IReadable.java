/*
 * Callback with one method that receives a piece of text.
 */
package de.daltedor.debugger.logic;

public interface IReadable {
    void OnRead(String _text);
}
