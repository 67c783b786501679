package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

public final class BridgeFunctions extends ArgUtils {

    public final Object decodeHint(ExecutionContext context, Session session, List args) {
        FieldAccessor accessor = findFirst(context, session, args);
        if (accessor != null) {
            return accessor.getTarget();
        }
        else {
            return null;
        }
    }

    public final List retrieveGroup(ExecutionContext context, Session session, List args) {
        List targets = new ArrayList();

        for (FieldAccessor accessor : (List<FieldAccessor>) findAll(context, session, args)) {
            if (accessor != null) {
                targets.add(accessor.getTarget());
            }
        }
        return targets;
    }

    public final FieldAccessor findFirst(ExecutionContext context, Session session, List args) {
        Object target = ArgUtils.getArg(args, 0, Object.class);
        CommandBuilder builder = (CommandBuilder) ArgUtils.getArg(args, 1, CommandBuilder.class);
        List rest = ArgUtils.subArgs(args, 2);

        if (builder != null) {
            ResultFilterAlt filter = new ResultFilterAlt(builder, context, session, rest);
            Callback callback = builder.build(filter);
            return QueryEngine.getInstance().getEngine().findMatch(target, callback);
        }
        return null;
    }

    public final List findAll(ExecutionContext context, Session session, List args) {
        Object target = ArgUtils.getArg(args, 0, Object.class);
        CommandBuilder builder = (CommandBuilder) ArgUtils.getArg(args, 1, CommandBuilder.class);
        List rest = ArgUtils.subArgs(args, 2);

        if (builder == null) {
            return null;
        }

        ResultFilter filter = new ResultFilter(builder, context, session, rest);
        Callback callback = builder.build(filter);
        return QueryEngine.getInstance().getEngine().findMatches(target, callback);
    }

    public static String invokeMethod(List args) {
        if ((args.get(0) instanceof Class)) {
            Class target = (Class) ArgUtils.getArg(args, 0, Class.class);
            String methodName = (String) ArgUtils.getArg(args, 1, String.class);
            return QueryEngine.getInstance().getEngine().inspectClass(target, methodName);
        }

        Object target = ArgUtils.getArg(args, 0, Object.class);

        JSONArray paramTypes;
        if ((args.get(1) instanceof List)) {
            paramTypes = new JSONArray((Collection) ArgUtils.getArg(args, 1, List.class));
            return QueryEngine.getInstance().getEngine().inspectPath(target, paramTypes);
        }

        if ((args.get(1) instanceof JSONArray)) {
            paramTypes = (JSONArray) ArgUtils.getArg(args, 1, JSONArray.class);
            return QueryEngine.getInstance().getEngine().inspectPath(target, paramTypes);
        }

        String methodName = (String) ArgUtils.getArg(args, 1, String.class);
        return QueryEngine.getInstance().getEngine().inspectMember(target, methodName);
    }

    public static Object invokeWithArgs(List args) {
        Class targetType;
        Object target;
        RequestSpec spec;
        Object context;
        int size = args.size();
        if (size != 2) {
            if (size != 3) {
                if (size != 4) {
                    spec = null;
                    context = null;
                    targetType = null;
                    target = null;
                } else {
                    targetType = (Class) ArgUtils.getArg(args, 0, Class.class);
                    target = ArgUtils.getArg(args, 1, Object.class);
                    spec = (RequestSpec) ArgUtils.getArg(args, 2, RequestSpec.class);
                    context = ArgUtils.getArg(args, 3, Object.class);
                }
            } else if ((args.get(0) instanceof Class)) {
                targetType = (Class) ArgUtils.getArg(args, 0, Class.class);
                if ((args.get(1) instanceof RequestSpec)) {
                    target = null;
                    spec = (RequestSpec) ArgUtils.getArg(args, 1, RequestSpec.class);
                    context = ArgUtils.getArg(args, 2, Object.class);
                } else {
                    target = ArgUtils.getArg(args, 1, Object.class);
                    spec = (RequestSpec) ArgUtils.getArg(args, 2, RequestSpec.class);
                    context = null;
                }
            } else {
                target = ArgUtils.getArg(args, 0, Object.class);
                targetType = target.getClass();
                spec = (RequestSpec) ArgUtils.getArg(args, 1, RequestSpec.class);
                context = ArgUtils.getArg(args, 2, Object.class);
            }

        } else {
            if ((args.get(0) instanceof Class)) {
                targetType = (Class) ArgUtils.getArg(args, 0, Class.class);
                target = null;
            } else {
                target = ArgUtils.getArg(args, 0, Object.class);
                if (target != null) {
                    targetType = target.getClass();
                } else {
                    targetType = null;
                }
            }
            context = null;
            spec = (RequestSpec) ArgUtils.getArg(args, 1, RequestSpec.class);

        }

        QueryEngine.getInstance().getEngine();
        return InvokeEngine.invoke(targetType, target, spec, context);
    }

    public static List invokeSimple(List args) {
        Class targetType;
        Object target;
        RequestSpec spec;
        int size = args.size();
        if (size != 2) {
            if (size != 3) {
                spec = null;
                targetType = null;
                target = null;
            } else {
                if ((args.get(0) instanceof Class)) {
                    targetType = (Class) ArgUtils.getArg(args, 0, Class.class);
                    if ((args.get(1) instanceof RequestSpec)) {
                        target = null;
                        spec = (RequestSpec) ArgUtils.getArg(args, 1, RequestSpec.class);
                    } else {
                        target = ArgUtils.getArg(args, 1, Object.class);
                        spec = (RequestSpec) ArgUtils.getArg(args, 2, RequestSpec.class);
                    }
                } else {
                    target = ArgUtils.getArg(args, 0, Object.class);
                    targetType = target.getClass();
                    spec = (RequestSpec) ArgUtils.getArg(args, 1, RequestSpec.class);
                }
            }
        } else {
            if ((args.get(0) instanceof Class)) {
                targetType = (Class) ArgUtils.getArg(args, 0, Class.class);
                target = null;
            } else {
                target = ArgUtils.getArg(args, 0, Object.class);
                if (target != null) {
                    targetType = target.getClass();
                } else {
                    targetType = null;
                }
            }
            spec = (RequestSpec) ArgUtils.getArg(args, 1, RequestSpec.class);
        }
        QueryEngine.getInstance().getEngine();
        return InvokeEngine.collect(targetType, target, spec);
    }

    public static String invokeWithCount(List args) {
        Object target = ArgUtils.getArg(args, 0, Object.class);
        List extraArgs = (List) ArgUtils.getArg(args, 1, List.class);
        int count = ((Integer) ArgUtils.getArg(args, 2, Integer.class)).intValue();
        QueryEngine.getInstance().getEngine();
        return InvokeEngine.callWithCount(target, extraArgs, count);
    }

    public static CommandBuilder.Dispatcher createHandler(List args) {
        List methodSpecs = (List) ArgUtils.getArg(args, 0, List.class);
        int flags = ((Integer) ArgUtils.getArg(args, 1, Integer.class)).intValue();

        return new CommandBuilder.Dispatcher(methodSpecs, flags);
    }
}
