/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package br.gov.tordetra.android.component.updateManager;

public class UpdateManager {

}
