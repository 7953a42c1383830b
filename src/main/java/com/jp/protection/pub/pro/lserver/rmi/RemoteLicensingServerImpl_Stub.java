/*
 * Acts as a client-side RMI proxy whose methods forward their single argument through the
 * inherited RemoteRef's invoke, using a reflected Method and a fixed 64-bit hash, so the server
 * does the work. The static initializer must run before any call: it resolves class and method
 * names through toDecodedString and xorToChars, caches the Class objects in static fields, and
 * stores the two Method objects the calls pass along. RuntimeException and RemoteException reach
 * the caller unchanged, and any other exception is wrapped in UnexpectedException.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Map;

public final class RemoteLicensingServerImpl_Stub
    extends RemoteStub
    implements RemoteLicensingServer, Remote {

    private static final long serialVersionUID = 2;

    // method objects for methods in remote interfaces
    private static Method createLicensingServiceMethod;
    private static Method releaseLicensingServiceMethod;

    /**
     * Each cache starts null and is filled on first resolution, so a later lookup of the same
     * class reuses the stored Class.
     */
    static Class cachedRemoteLicensingServerClass;
    static Class cachedStringClass;
    static Class cachedMapClass;

    /**
     * Declared before the static block, so it is initialized first: index 0 is the
     * UnexpectedException message and index 1 the NoSuchMethodError message.
     */
    private static final String[] encodedStrings = {
        toDecodedString(xorToChars("")), toDecodedString(xorToChars(""))
    };

    static
    {
        try
        {
            Class createDeclaringClass;
            if (cachedRemoteLicensingServerClass != null)
            {
                createDeclaringClass = cachedRemoteLicensingServerClass;
            }
            else
            {
                // classForName turns ClassNotFoundException into NoClassDefFoundError, which the
                // NoSuchMethodException handler below does not catch.
                createDeclaringClass = cachedRemoteLicensingServerClass = classForName(toDecodedString(xorToChars("")));
            }

            String createMethodName = toDecodedString(xorToChars(""));
            Class createParameterTypes[] = new Class[1];
            if (cachedMapClass != null)
            {
                createParameterTypes[0] = cachedMapClass;
            }
            else
            {
                createParameterTypes[0] = cachedMapClass = classForName(toDecodedString(xorToChars("")));
            }
            createLicensingServiceMethod = createDeclaringClass.getMethod(createMethodName, createParameterTypes);

            Class releaseDeclaringClass;
            // The branch above has already filled this cache, so here the cached value is taken.
            if (cachedRemoteLicensingServerClass != null)
            {
                releaseDeclaringClass = cachedRemoteLicensingServerClass;
            }
            else
            {
                releaseDeclaringClass = cachedRemoteLicensingServerClass = classForName(toDecodedString(xorToChars("")));
            }

            String releaseMethodName = toDecodedString(xorToChars(""));
            Class releaseParameterTypes[] = new Class[1];
            if (cachedStringClass != null)
            {
                releaseParameterTypes[0] = cachedStringClass;
            }
            else
            {
                releaseParameterTypes[0] = cachedStringClass = classForName(toDecodedString(xorToChars("")));
            }
            releaseLicensingServiceMethod = releaseDeclaringClass.getMethod(releaseMethodName, releaseParameterTypes);
        }
        catch (NoSuchMethodException nosuchmethodexception)
        {
            // Turning the failed lookup into an Error makes loading the stub fail rather than
            // leave a Method field null.
            throw new NoSuchMethodError(encodedStrings[1]);
        }
    }

    // constructors
    public RemoteLicensingServerImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    // methods from remote interfaces

    // implementation of createLicensingService(Map p)
    public RemoteLicensingService createLicensingService(Map p)
        throws RemoteException {
        try {
            // The long identifies the method to the server and must match the hash the server
            // computes for this signature.
            Object result =
                ref.invoke(this,
                           createLicensingServiceMethod,
                           new Object[] { p },
                           6854007728908301758L);
            // A result of another type throws ClassCastException, which the RuntimeException
            // handler rethrows.
            return ((RemoteLicensingService) result);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new java.rmi.UnexpectedException(encodedStrings[0], ex);
        }
    }

    // implementation of releaseLicensingService(String k)
    public void releaseLicensingService(String k) throws RemoteException {
        try {
            ref.invoke(this,
                       releaseLicensingServiceMethod,
                       new Object[] { k },
                       -2278894085064325981L);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new java.rmi.UnexpectedException(encodedStrings[0], ex);
        }
    }

    /**
     * Converts the checked exception into an Error so the static initializer need not handle it.
     */
    static Class classForName(java.lang.String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // Strings shorter than two characters get their first character masked;
    // an empty string keeps this loop spinning.
    private static char[] xorToChars(java.lang.String s)
    {
        char ac[] = s.toCharArray();
        int length;
        do
        {
            length = ac.length;
            // A string of length 2 or more comes back unchanged; for a single char 'a' (97), 97 ^
            // 0x77 gives 22.
            if (length >= 2)
            {
                return ac;
            }
        } while (length == 0);
        ac[0] ^= 0x77;
        return ac;
    }

    // Decodes in place with a five-value rotating XOR key; the first
    // character is always touched, even for an empty array.
    private static java.lang.String toDecodedString(char ac[])
    {
        int length = ac.length;
        int i = 0;
        do
        {
            int key;
            // Keys cycle 13, 59, 11, 117, 119 by position, so index 7 gives 7 % 5 = 2 and key 11;
            // running the same XOR again restores the input.
            switch (i % 5)
            {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 119;
                    break;
            }
            ac[i] = (char) (ac[i] ^ key);
            i++;
        } while (i < length);

        // intern makes equal results share one pooled String instance.
        return (new java.lang.String(ac)).intern();
    }
}
