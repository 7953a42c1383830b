// Stand-in for the EJB container's JNDI naming: a context that binds "BranoRelServerEJB" to the in-process server.
package branorel.server.ejb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Selected with -Djava.naming.factory.initial=branorel.server.ejb.InProcessContextFactory. Its contexts look up
 * "BranoRelServerEJB" and support no other naming operation.
 */
public class InProcessContextFactory implements InitialContextFactory {

   public static final String BEAN_NAME = "BranoRelServerEJB";

   private static final BranoRelServerRemote bean = new InProcessServerBean();

   public Context getInitialContext(final Hashtable environment) {
      return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[]{Context.class},
            new InvocationHandler() {
               public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                  if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
                  String name = method.getName();
                  if (name.equals("lookup")) {
                     // Every lookup of this name, from any context the factory makes, returns the
                     // same shared in-process bean; any other name throws NameNotFoundException.
                     if (String.valueOf(args[0]).equals(BEAN_NAME)) return bean;
                     throw new NameNotFoundException(String.valueOf(args[0]));
                  }
                  if (name.equals("close")) return null;
                  if (name.equals("getEnvironment")) return environment;
                  throw new OperationNotSupportedException(name);
               }
            });
   }
}
