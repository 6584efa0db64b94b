package com.vallatro.ejb;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import com.rentaro.util.Environment;

/**
 * Pooled handle on the EJB server: getRemoteInterface looks FundamentalData up by its interface
 * name through JNDI, on the server that java.naming.factory.initial and java.naming.provider.url
 * of environment.properties name.
 */
public class FundamentalDataHandler {

	public FundamentalData getRemoteInterface() throws NamingException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		for (String key : new String[] { Context.INITIAL_CONTEXT_FACTORY, Context.PROVIDER_URL }) {
			if (Environment.get(key) != null) {
				env.put(key, Environment.get(key));
			}
		}
		Context context = new InitialContext(env);
		try {
			return (FundamentalData) context.lookup(FundamentalData.class.getName());
		} finally {
			context.close();
		}
	}
}
