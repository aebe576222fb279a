/*
 * Configures a ServiceTask with the given target class and method name at construction, and adds
 * no other behavior.
 */
package br.gov.tordetra.android.component.ws.client.soap;

public class ServiceTaskDefault<Params, Progress, Result, Service> extends ServiceTask<Params, Progress, Result, Service> {

	public ServiceTaskDefault(Class<?> clazz, String method){
		super();
		setMethod(method);
		setClazz(clazz);
	}
}
