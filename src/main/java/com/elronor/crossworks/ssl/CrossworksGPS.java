/*
 * Handles object requests that arrive through a router agent context. It creates objects by a
 * static method call, a constructor, or as a key manager or trust manager, and stores each one
 * under an integer id. It later invokes methods on those objects by reflection and drops them on
 * request or after they go unused. Each on...-callback hands an EventedThread to a fixed pool
 * whose size comes from AdvancedConfiguration, so replies are sent from pool threads. Private keys
 * returned by PRIVATE_KEY calls sit in a second map under the same id, so an INIT call can swap a
 * GPPrivateKey argument for the real key. A one-shot NIOCore timer starts a cleanup task, and the
 * task's completion re-arms the timer, which repeats the sweep.
 */
package com.elronor.crossworks.ssl;

import com.dalrolia.niocore.NIOCore;
import com.dalrolia.niocore.task.Task;
import com.dalrolia.niocore.task.TaskListener;
import com.dalrolia.niocore.task.TaskListenerException;
import com.dalrolia.niocore.timer.OneShotTimer;
import com.dalrolia.niocore.timer.Timer;
import com.dalrolia.niocore.timer.TimerListener;
import com.dalrolia.niocore.timer.TimerListenerException;
import com.dalrolia.util.EventedThread;
import com.dalrolia.xsr.agent.cfg.AdvancedConfiguration;
import com.dalrolia.xsr.agent.cfg.GPPrivateKey;
import com.dalrolia.xsr.agent.master.context.router.RouterAgentContext;
import com.dalrolia.xsr.agent.master.context.router.RouterAgentContextException;
import com.dalrolia.xsr.agent.master.gps.GeneralProviderService;
import com.dalrolia.xsr.agent.protocol.message.FinalizeMessage;
import com.dalrolia.xsr.agent.protocol.message.InstanceRequest;
import com.dalrolia.xsr.agent.protocol.message.InvokeRequest;
import com.elronor.crossworks.Crossworks;
import com.elronor.crossworks.certmgmt.CertificateId;
import com.elronor.crossworks.certmgmt.CertificateManagementException;
import com.elronor.crossworks.certmgmt.PSE;
import com.elronor.crossworks.certmgmt.PSEId;
import com.elronor.crossworks.certmgmt.PersonalX509Certificate;
import com.elronor.crossworks.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

public class CrossworksGPS implements GeneralProviderService, TimerListener, TaskListener {

    private static final Logger LOGGER = Logger.getLogger(CrossworksGPS.class);
    /**
     * Source of object ids. incrementAndGet makes the first id 1 and gives concurrent requests
     * distinct ids. No id is handed out twice until the counter wraps past Integer.MAX_VALUE.
     */
    private final AtomicInteger requestCounter = new AtomicInteger();
    /**
     * Objects created by instance requests, keyed by id. It is a ConcurrentHashMap because pool
     * threads add and remove entries while the cleanup task iterates and removes them; its
     * iterators do not throw ConcurrentModificationException.
     */
    final Map<Integer, ObjectHolder> objects = new ConcurrentHashMap<Integer, ObjectHolder>();
    /**
     * Keys returned by PRIVATE_KEY invocations, stored under the id of the object that returned
     * them. Each object therefore owns at most one key here, and a later PRIVATE_KEY call on the
     * same object replaces the earlier key.
     */
    final Map<Integer, PrivateKeyHolder> privateKeys = new ConcurrentHashMap<Integer, PrivateKeyHolder>();
    /**
     * 15 * 60 * 1000 = 900000 ms. This value is both the idle limit and the timer delay between
     * sweeps. An entry last used just after a sweep is still fresh at the next sweep, so it can
     * live for about 30 minutes before removal.
     */
    private final long expiryMillis = 15 * 60 * 1000; // Clean up objects that have not been used for 15
    // minutes.
    private final ExecutorService executor = Executors.newFixedThreadPool(AdvancedConfiguration.getGpsNbThreads(),
            new EventedThreadFactory());
    private final NIOCore nioCore;

    /**
     * Arms the first cleanup timer. Every later timer is armed by onTaskCompletion, so the chain
     * of sweeps starts only here.
     */
    public CrossworksGPS(NIOCore nioCore) {
        this.nioCore = nioCore;
        nioCore.addTimer(new OneShotTimer(nioCore, this, expiryMillis, strings[1]));
    }

    /**
     * Returns at once and leaves the work to the pool. With more than one pool thread, requests
     * may finish in a different order than they arrived.
     */
    @Override
    public void onInstanceRequest(final RouterAgentContext packetProtocol, final long transactionId,
            final InstanceRequest packet) {
        executor.execute(instanceRequest(packetProtocol, transactionId, packet));
    }

    /**
     * Builds the task for one instance request. Each successful branch stores the new object under
     * a freshly drawn id and replies with that id. INSTANCE calls a static method, CONSTRUCTOR
     * calls a constructor, and KEY_MANAGER and TRUST_MANAGER wrap certificate-management objects.
     */
    public EventedThread instanceRequest(final RouterAgentContext packetProtocol, final long transactionId,
            final InstanceRequest packet) {
        return new EventedThread() {
            @Override
            public void primRun() {
                final String clazz = packet.getClazz();
                final Class<?>[] argsType = packet.getArgsType();
                Object[] args = packet.getArgs();

                // The id is drawn before the switch, so a failed request or an unknown type still
                // uses up one id.
                int id = requestCounter.incrementAndGet();
                Object obj;
                switch (packet.getType()) {
                    case INSTANCE:
                        final String method = packet.getMethod();
                        // Tag the last argument with crossworks security provider name
                        final String providerName = Crossworks.getInstance().getSecurityProvider().getName();
                        // Precondition: args must be non-null with at least one slot. Its last
                        // element is overwritten with the provider name, whatever the client put
                        // there.
                        args[args.length - 1] = providerName;
                        try {
                            @SuppressWarnings("rawtypes")
                            final Class c = Class.forName(clazz);
                            // Invoking with a null target works only for static methods.
                            // findMethod also returns non-public declared methods, but invoke
                            // still applies Java access checks, and a refused call ends in the
                            // IllegalAccessException branch.
                            obj = findMethod(c, method, argsType).invoke(null, args);

                            // The object is stored before the reply is sent, so the id is usable
                            // as soon as the client receives it. If sending fails, the object
                            // stays stored until a finalize or a sweep removes it.
                            objects.put(id, new ObjectHolder(obj));
                            packetProtocol.sendToRouterAgent(packetProtocol.newInstanceReply(transactionId, id));
                        } catch (ClassNotFoundException e) {
                            LOGGER.error(instanceRequestStrings[10] + clazz, e);
                            // Every failure of an instance request is answered with error code 50,
                            // carrying the exception's message.
                            sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());

                        } catch (NoSuchMethodException e) {
                            LOGGER.error(instanceRequestStrings[9] + method + instanceRequestStrings[3] + clazz, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());
                        } catch (IllegalArgumentException e) {
                            LOGGER.error(instanceRequestStrings[7] + clazz, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());
                        } catch (IllegalAccessException e) {
                            LOGGER.error(instanceRequestStrings[7] + clazz, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());
                        } catch (InvocationTargetException e) {
                            LOGGER.error(instanceRequestStrings[7] + clazz, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());
                        } catch (RouterAgentContextException e) {
                            // The reply itself could not be sent, so only a log entry remains; no
                            // error reply is tried over the same context.
                            LOGGER.error(instanceRequestStrings[6], e);
                        }
                        break;
                    case CONSTRUCTOR:
                        // A null args array selects the no-argument constructor. An empty but
                        // non-null array goes through getConstructor with argsType instead.
                        if (args == null) {
                            // Try the default constructor
                            try {
                                @SuppressWarnings("rawtypes")
                                final Class c = Class.forName(clazz);
                                // Class.newInstance needs an accessible no-argument constructor.
                                // An abstract class or interface ends in the
                                // InstantiationException branch.
                                obj = c.newInstance();
                                objects.put(id, new ObjectHolder(obj));
                                packetProtocol.sendToRouterAgent(packetProtocol.newInstanceReply(transactionId, id));
                            } catch (ClassNotFoundException e) {
                                LOGGER.error(instanceRequestStrings[10] + clazz, e);
                                sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());

                            } catch (InstantiationException e) {
                                LOGGER.error(instanceRequestStrings[7] + clazz, e);
                                sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());
                            } catch (IllegalAccessException e) {
                                LOGGER.error(instanceRequestStrings[7] + clazz, e);
                                sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());
                            } catch (RouterAgentContextException e) {
                                LOGGER.error(instanceRequestStrings[8], e);
                            }
                        } else {
                            try {
                                @SuppressWarnings("rawtypes")
                                final Class c = Class.forName(clazz);
                                @SuppressWarnings("unchecked")
                                final Constructor<?> constructor = c.getConstructor(argsType);
                                obj = constructor.newInstance(args);
                                objects.put(id, new ObjectHolder(obj));
                                packetProtocol.sendToRouterAgent(packetProtocol.newInstanceReply(transactionId, id));
                            } catch (ClassNotFoundException e) {
                                LOGGER.error(instanceRequestStrings[10] + clazz, e);
                                sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());
                            } catch (SecurityException e) {
                                LOGGER.error(instanceRequestStrings[11] + clazz, e);
                                sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());
                            } catch (NoSuchMethodException e) {
                                LOGGER.error(instanceRequestStrings[0] + clazz, e);
                                sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());
                            } catch (IllegalArgumentException e) {
                                LOGGER.error(instanceRequestStrings[7] + clazz, e);
                                sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());
                            } catch (InstantiationException e) {
                                LOGGER.error(instanceRequestStrings[7] + clazz, e);
                                sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());
                            } catch (IllegalAccessException e) {
                                LOGGER.error(instanceRequestStrings[7] + clazz, e);
                                sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());
                            } catch (InvocationTargetException e) {
                                LOGGER.error(instanceRequestStrings[7] + clazz, e);
                                sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());
                            } catch (RouterAgentContextException e) {
                                LOGGER.error(instanceRequestStrings[6], e);
                            }
                        }
                        break;

                    case KEY_MANAGER:
                        @SuppressWarnings("unchecked")
                        final HashMap<String, String> keyManagerParams = (HashMap<String, String>) args[1];
                        final String pseId = keyManagerParams.get(instanceRequestStrings[1]);
                        System.out.println(instanceRequestStrings[4] + pseId);
                        final CertificateId pseCertId = CertificateId.getInstance(keyManagerParams.get(instanceRequestStrings[2]));
                        PersonalX509Certificate cert = null;
                        // Without a PSE id the certificate is looked up by its certificate id
                        // alone; with one, it is looked up within that PSE.
                        if (pseId == null) {
                            try {
                                cert = PersonalX509Certificate.getInstance(pseCertId);
                            } catch (CertificateManagementException e) {
                                LOGGER.error(instanceRequestStrings[13], e);
                                sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());
                            }
                        } else {
                            final PSEId pse = PSEId.getInstance(pseId);

                            try {
                                cert = PersonalX509Certificate.getInstance(pseCertId, pse);
                            } catch (CertificateManagementException e) {
                                LOGGER.error(instanceRequestStrings[13], e);
                                sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());
                            }
                        }

                        // Create key manager, holding strong ref. to Crossworks objects
                        try {
                            ManagedX509ExtendedKeyManager x509ExtendedKeyManager = new ManagedX509ExtendedKeyManager(
                                    cert);
                            objects.put(id, new ObjectHolder(x509ExtendedKeyManager));
                        } catch (Exception e) {
                            LOGGER.error(instanceRequestStrings[13], e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());
                        }

                        // Send available creaetd instance
                        try {
                            packetProtocol.sendToRouterAgent(packetProtocol.newInstanceReply(transactionId, id));
                        } catch (RouterAgentContextException e) {
                            LOGGER.error(instanceRequestStrings[6], e);
                        } catch (Exception e) {
                            LOGGER.error(instanceRequestStrings[6], e);
                        }

                        break;

                    case TRUST_MANAGER:
                        @SuppressWarnings("unchecked")
                        final HashMap<String, String> trustManagerParams = (HashMap<String, String>) args[1];
                        // The trust manager takes only a PSE id from the parameter map, under a
                        // different key than the key-manager branch uses.
                        final String pseIdString = trustManagerParams.get(instanceRequestStrings[12]);
                        System.out.println(instanceRequestStrings[4] + pseIdString);
                        final PSEId pseId2 = PSEId.getInstance(pseIdString);
                        // Create trust manager
                        try {
                            // Both catch branches below end with break, so no instance reply
                            // follows an error reply in this branch.
                            ManagedX509TrustManager x509TrustManager = new ManagedX509TrustManager(PSE.getInstance(pseId2));
                            objects.put(id, new ObjectHolder(x509TrustManager));
                        } catch (CertificateManagementException e) {
                            LOGGER.error(instanceRequestStrings[14], e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());
                            break;
                        } catch (GeneralSecurityException e) {
                            LOGGER.error(instanceRequestStrings[14], e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 50, e.getMessage());
                            break;
                        }
                        // Send available creaetd instance
                        try {
                            packetProtocol.sendToRouterAgent(packetProtocol.newInstanceReply(transactionId, id));
                        } catch (RouterAgentContextException e) {
                            LOGGER.error(instanceRequestStrings[6], e);
                        }
                        break;

                    default:
                        // An unknown type is only logged. No reply is sent, and the id drawn above
                        // is never stored.
                        LOGGER.error(instanceRequestStrings[5]);
                }
            }
        };
    }

    @Override
    public void onInvokeRequest(final RouterAgentContext packetProtocol, final long transactionId,
            final InvokeRequest packet) {
        // Like onInstanceRequest, this hands the work to the pool and returns at once.
        executor.execute(invokeRequest(packetProtocol, transactionId, packet));
    }

    /**
     * Runs one method call on a stored object, chosen by the id in the request, and replies with
     * code 52 on failure. The type decides how the result is handled: PRIVATE_KEY keeps the key
     * locally, GET_CERT_CHAIN converts the chain, and the others send the result back as is.
     */
    public EventedThread invokeRequest(final RouterAgentContext packetProtocol, final long transactionId,
            final InvokeRequest packet) {
        return new EventedThread() {
            @Override
            public void primRun() {
                final int id = packet.getId();
                final String method = packet.getMethod();
                final Class<?>[] argsType = packet.getArgsType();
                final Object[] args = packet.getArgs();
                // Precondition: the id must still be in objects, meaning it has not been finalized
                // or swept.
                final ObjectHolder objectHolder = objects.get(id);
                // Refreshing the timestamp marks the object as used, so createdAt really holds the
                // time of last use, which is what the cleanup sweep compares against.
                objectHolder.setCreatedAt(System.nanoTime());
                final Object obj = objectHolder.getObject();
                // The method lookup starts at the runtime class of the stored object, not at any
                // declared interface type.
                final Class<?> c = obj.getClass();

                Object result;
                switch (packet.getType()) {
                    case PRIVATE_KEY:
                        try {
                            // The key stays in this process and only its algorithm name is sent
                            // back. The client then refers to it by this object's id. For example,
                            // a GPPrivateKey with id 7 in a later INIT call is replaced by the key
                            // that object 7 returned.
                            final PrivateKey key = (PrivateKey) findMethod(c, method, argsType).invoke(obj, args);
                            privateKeys.put(id, new PrivateKeyHolder(key));
                            packetProtocol.sendToRouterAgent(
                                    packetProtocol.newInvokeReply(transactionId, method, key.getAlgorithm(), null));

                        } catch (NoSuchMethodException e) {
                            LOGGER.error(invokeRequestStrings[1] + method + invokeRequestStrings[4] + c, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 52, e.getMessage());

                        } catch (IllegalArgumentException e) {
                            LOGGER.error(invokeRequestStrings[1] + method + invokeRequestStrings[4] + c, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 52, e.getMessage());
                        } catch (IllegalAccessException e) {
                            LOGGER.error(invokeRequestStrings[7] + method + invokeRequestStrings[4] + c, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 52, e.getMessage());
                        } catch (InvocationTargetException e) {
                            LOGGER.error(invokeRequestStrings[5] + method + invokeRequestStrings[4] + c, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 52, e.getMessage());
                        } catch (RouterAgentContextException e) {
                            LOGGER.error(invokeRequestStrings[3], e);
                        }
                        break;
                    case INIT:
                        // Each GPPrivateKey argument is replaced in place by the stored key with
                        // its id. That id must still be present in privateKeys, and using the key
                        // refreshes its timestamp so the sweep keeps it.
                        for(int i = 0 ; i < args.length; i++){
                            if(args[i] instanceof GPPrivateKey){
                                final GPPrivateKey gpPrivateKey = ((GPPrivateKey)args[i]);
                                final PrivateKeyHolder privateKeyHolder = privateKeys.get(gpPrivateKey.getId());
                                // Set that the key has been used
                                privateKeyHolder.setCreatedAt(System.nanoTime());
                                args[i] = privateKeyHolder.getKey();
                            }
                        }
                        try {
                            result = findMethod(c, method, argsType).invoke(obj, args);
                            packetProtocol.sendToRouterAgent(
                                    packetProtocol.newInvokeReply(transactionId, method, result, null));

                        } catch (NoSuchMethodException e) {
                            LOGGER.error(invokeRequestStrings[1] + method + invokeRequestStrings[4] + c, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 52, e.getMessage());
                        } catch (IllegalArgumentException e) {
                            LOGGER.error(invokeRequestStrings[1] + method + invokeRequestStrings[4] + c, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 52, e.getMessage());
                        } catch (IllegalAccessException e) {
                            LOGGER.error(invokeRequestStrings[7] + method + invokeRequestStrings[4] + c, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 52, e.getMessage());
                        } catch (InvocationTargetException e) {
                            LOGGER.error(invokeRequestStrings[5] + method + invokeRequestStrings[4] + c, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 52, e.getMessage());
                        } catch (RouterAgentContextException e) {
                            LOGGER.error(invokeRequestStrings[3], e);
                        }
                        break;
                    case GET_CERT_CHAIN:

                        X509Certificate[] certificates;
                        try {
                            // The chain is converted by Util before it is sent. A
                            // CertificateException is answered with code 52, like the reflective
                            // failures.
                            final Certificate[] chain = (Certificate[]) findMethod(c, method, argsType).invoke(obj, args);
                            certificates = Util.convertFromCrossworksX509Certificates(chain);
                            packetProtocol.sendToRouterAgent(
                                    packetProtocol.newInvokeReply(transactionId, method, certificates, null));

                        } catch (NoSuchMethodException e) {
                            LOGGER.error(invokeRequestStrings[1] + method + invokeRequestStrings[4] + c, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 52, e.getMessage());
                        } catch (IllegalArgumentException e) {
                            LOGGER.error(invokeRequestStrings[1] + method + invokeRequestStrings[4] + c, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 52, e.getMessage());
                        } catch (IllegalAccessException e) {
                            LOGGER.error(invokeRequestStrings[7] + method + invokeRequestStrings[4] + c, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 52, e.getMessage());
                        } catch (InvocationTargetException e) {
                            LOGGER.error(invokeRequestStrings[5] + method + invokeRequestStrings[4] + c, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 52, e.getMessage());
                        } catch (CertificateException e) {
                            LOGGER.error(invokeRequestStrings[0], e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 52, e.getMessage());
                        } catch (RouterAgentContextException e) {
                            LOGGER.error(invokeRequestStrings[3], e);
                        }

                        break;
                    // CHECK_TRUSTED and OTHER share one path: the raw return value of the call is
                    // sent back unchanged.
                    case CHECK_TRUSTED:
                    case OTHER:
                        try {
                            result = findMethod(c, method, argsType).invoke(obj, args);

                            packetProtocol.sendToRouterAgent(
                                    packetProtocol.newInvokeReply(transactionId, method, result, null));

                        } catch (NoSuchMethodException e) {
                            LOGGER.error(invokeRequestStrings[1] + method + invokeRequestStrings[4] + c, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 52, e.getMessage());
                        } catch (IllegalArgumentException e) {
                            LOGGER.error(invokeRequestStrings[1] + method + invokeRequestStrings[4] + c, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 52, e.getMessage());
                        } catch (IllegalAccessException e) {
                            LOGGER.error(invokeRequestStrings[7] + method + invokeRequestStrings[4] + c, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 52, e.getMessage());
                        } catch (InvocationTargetException e) {
                            LOGGER.error(invokeRequestStrings[5] + method + invokeRequestStrings[4] + c, e);
                            sendErrorReply(packetProtocol, transactionId, (byte) 52, e.getMessage());
                        } catch (RouterAgentContextException e) {
                            LOGGER.error(invokeRequestStrings[6], e);
                        }
                        break;
                    default:
                        // An unknown invoke type is only logged, and the client gets no reply.
                        LOGGER.error(invokeRequestStrings[2]);
                }

            }
        };
    }

    @Override
    public void onFinalizeMessage(final RouterAgentContext packetProtocol, final long transactionId,
            final FinalizeMessage packet) {
        // Finalize work also goes through the pool, so it may run before an earlier invoke request
        // for the same id has finished.
        executor.execute(finalizeMessage(packetProtocol, transactionId, packet));
    }

    /**
     * Removes the object and any private key stored under its id; no reply is sent. Removing an
     * absent id does nothing, so repeated finalizes are harmless. This is the only way key
     * managers and trust managers leave objects, because the sweep keeps them.
     */
    public EventedThread finalizeMessage(final RouterAgentContext packetProtocol, final long transactionId,
            final FinalizeMessage packet) {
        return new EventedThread() {
            @Override
            public void primRun() {
                int id = packet.getId();
                objects.remove(id);
                privateKeys.remove(id);
            }
        };
    }

    /**
     * Looks for a declared method with exactly these parameter types on type, then on each
     * superclass in turn. When the superclass is null, it rethrows the last NoSuchMethodException.
     * Interfaces are not searched, and a SecurityException becomes a NoSuchMethodException with no
     * message, so the error reply's message is null.
     */
    private Method findMethod(Class<?> type, String methodName, Class<?>[] argTypes) throws NoSuchMethodException {
        Method method;
        try {
            method = type.getDeclaredMethod(methodName, argTypes);
        } catch (SecurityException e) {
            LOGGER.error(e);
            throw new NoSuchMethodException();
        } catch (NoSuchMethodException e) {
            // Try in the superclass.
            if (type.getSuperclass() != null) {
                // The recursion goes one level per superclass. For example, a method declared only
                // in a parent class is found on the second call.
                method = findMethod(type.getSuperclass(), methodName, argTypes);
            } else {
                throw e;
            }
        }

        return method;
    }

    /**
     * Send an error reply to the Client
     *
     * @param packetProtocol
     * @param transactionId
     * @param errorType
     *            The code for the error
     * @param message
     *            Human-readable string describing the error
     */
    private void sendErrorReply(final RouterAgentContext packetProtocol, final long transactionId, final byte errorType,
            final String message) {
        try {
            packetProtocol.sendToRouterAgent(packetProtocol.newErrorMessage(transactionId, errorType, message));
        } catch (RouterAgentContextException e) {
            // A failed error reply is only logged, and nothing reaches the caller.
            LOGGER.error(strings[0], e);
        }
    }

    /**
     * The sweep task that NIOCore runs. Entries added or removed by pool threads during the sweep
     * may or may not be seen by these iterations.
     */
    private EventedThread createCleanupThread() {
        return new EventedThread() {
            @Override
            public void primRun() {
                for (final Iterator<Integer> itr = objects.keySet().iterator(); itr.hasNext();) {
                    final int id = itr.next();
                    final ObjectHolder objectHolder = objects.get(id);

                    // Key and trust managers are kept; other objects are removed once unused for too long
                    if (isExpired(objectHolder)) {
                        objects.remove(id);
                    }
                }

                for (final Iterator<Integer> itr = privateKeys.keySet().iterator(); itr.hasNext();) {
                    final int id = itr.next();
                    final PrivateKeyHolder privateKeyHolder = privateKeys.get(id);

                    // A key expires on its own timestamp, which only INIT refreshes, whether or
                    // not the object that returned it is still stored.
                    if (privateKeyHolder.getCreatedAt() + TimeUnit.MILLISECONDS.toNanos(expiryMillis) < System.nanoTime()) {
                        privateKeys.remove(id);
                    }
                }
            }
        };
    }

    /**
     * True only when the holder has been idle longer than expiryMillis and holds neither a key
     * manager nor a trust manager. For example, with last use at t, the limit is t +
     * 900,000,000,000 ns. A sweep at t + 16 minutes removes a plain object but keeps a trust
     * manager.
     */
    final boolean isExpired(final ObjectHolder objectHolder) {
        return objectHolder.getCreatedAt() + TimeUnit.MILLISECONDS.toNanos(expiryMillis) < System.nanoTime()
                && !(objectHolder.getObject() instanceof X509ExtendedKeyManager)
                && !(objectHolder.getObject() instanceof X509TrustManager);
    }

    @Override
    public void onTimeout(Timer timer, long timerNotMissed) throws TimerListenerException {
        // Hands the sweep to NIOCore as a task with this object as its listener, so its completion
        // comes back to onTaskCompletion.
        nioCore.addTask(createCleanupThread(), this, strings[1]);
    }

    @Override
    public void onTaskCompletion(Task task) throws TaskListenerException {
        // Re-arms the one-shot timer and closes the loop. The next sweep starts expiryMillis after
        // this one ends, so one sweep finishes before the next is scheduled.
        nioCore.addTimer(new OneShotTimer(nioCore, this, expiryMillis, strings[1]));
    }

    /**
     * Holds a key returned by a PRIVATE_KEY call, together with the last-use timestamp checked by
     * the sweep.
     */
    class PrivateKeyHolder extends TimestampedHolder {
        final PrivateKey key;

        protected PrivateKeyHolder(final PrivateKey key) {
            this.key = key;
        }

        protected PrivateKey getKey() {
            return key;
        }

    }

    /**
     * Wraps each stored object. Its timestamp is refreshed on every invoke request for its id.
     */
    class ObjectHolder extends TimestampedHolder {
        final Object object;

        protected ObjectHolder(final Object object) {
            this.object = object;
        }

        protected Object getObject() {
            return object;
        }
    }

    /**
     * createdAt starts at construction and is overwritten on each use. Its values come from
     * System.nanoTime, so they are only meaningful compared with other nanoTime readings in the
     * same JVM.
     */
    private class TimestampedHolder {
        long createdAt;

        protected TimestampedHolder() {
            this.createdAt = System.nanoTime();
        }

        protected void setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
        }

        protected long getCreatedAt() {
            return createdAt;
        }
    }

    /**
     * Each pool thread becomes an EventedThread wrapping the pool's runnable, and every thread
     * gets the same name, threadFactoryName.
     */
    protected class EventedThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable r) {
            return new EventedThread(r, threadFactoryName);
        }

    }

    // ----- Encoded string constants and their decoding
    private static String[] strings = decodeStrings(0x25, new int[] {102, 100, 9, 90, 37}, "", "");

    /**
     * These arrays are decoded once, when the class is initialized. The code above selects entries
     * by index, so the order of the arguments must stay as it is.
     */
    private static String[] instanceRequestStrings = decodeStrings(0x15, new int[] {87, 87, 21, 62, 21}, "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "");

    private static String[] invokeRequestStrings = decodeStrings(0x71, new int[] {122, 93, 27, 16, 113}, "", "", "", "",
            "", "", "", "");

    /**
     * Only the first decoded entry is used, as the name of every pool thread.
     */
    private static String threadFactoryName = decodeStrings(0x20, new int[] {21, 107, 77, 83, 32}, "")[0];

    /**
     * Runs decodeChars and then decodeString on each argument, keeping their positions. key must
     * have at least five entries, because decodeString indexes it with i % 5.
     */
    private static String[] decodeStrings(int mask, int[] key, String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decodeString(decodeChars(encoded[i], mask), key);
        }
        return decoded;
    }

    /**
     * XORs each character in place with key[i % 5], cycling through the five key entries. For
     * example, the character at index 6 uses key[1]. The result is interned, so equal results
     * share one String instance.
     */
    private static String decodeString(char[] inChars, int[] key) {
        for (int i = 0, len = inChars.length; i < len; i++) {
            inChars[i] = (char) (inChars[i] ^ key[i % 5]);
        }
        return new String(inChars).intern();
    }

    /**
     * The mask is applied only to a string of exactly one character. Strings of any other length
     * pass to the key step unchanged.
     */
    private static char[] decodeChars(String str, int mask) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ mask);
        }
        return chars;
    }
}
