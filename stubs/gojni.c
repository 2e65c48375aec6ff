/*
 * Stand-in for the native library gojni, the Go half of the bindings, which is not part of this
 * project. It is only a bridge: every native method that go.Seq hands to bind() gets a libffi
 * closure that passes its arguments to the Java stand-in, go.Seq.call(Method, Object, long[],
 * Object[]), and turns the result back into the method's return type.
 */
#include <jni.h>
#include <ffi.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    ffi_cif cif;
    char *kinds;      /* one of J I Z F L per parameter, then the return's (V for void) */
    int n;
    jobject method;
    jboolean isStatic;
} Bound;

static jclass seq, objectClass;
static jmethodID call, longValue;

static ffi_type *ffiType(char kind) {
    switch (kind) {
    case 'J': return &ffi_type_sint64;
    case 'I': return &ffi_type_sint32;
    case 'Z': return &ffi_type_uint8;
    case 'F': return &ffi_type_float;
    case 'V': return &ffi_type_void;
    default: return &ffi_type_pointer;
    }
}

/* Reads one type of a descriptor at *p, moves past it and returns its kind. */
static char kindOf(const char **p) {
    char c = **p;
    if (c == '[') {
        while (**p == '[') (*p)++;
        kindOf(p);
        return 'L';
    }
    if (c == 'L') *p = strchr(*p, ';');
    (*p)++;
    return c;
}

static void handler(ffi_cif *cif, void *ret, void **args, void *data) {
    Bound *b = data;
    JNIEnv *env = *(JNIEnv **)args[0];
    jobject self = *(jobject *)args[1];
    int np = 0, no = 0;
    for (int i = 0; i < b->n; i++) {
        if (b->kinds[i] == 'L') no++; else np++;
    }
    jlong prims[np + 1];
    jobjectArray objs = (*env)->NewObjectArray(env, no, objectClass, NULL);
    np = no = 0;
    for (int i = 0; i < b->n; i++) {
        void *a = args[i + 2];
        switch (b->kinds[i]) {
        case 'J': prims[np++] = *(jlong *)a; break;
        case 'I': prims[np++] = *(jint *)a; break;
        case 'Z': prims[np++] = *(jboolean *)a; break;
        case 'F': { jint bits; memcpy(&bits, a, 4); prims[np++] = bits; break; }
        default: (*env)->SetObjectArrayElement(env, objs, no++, *(jobject *)a);
        }
    }
    jlongArray primArray = (*env)->NewLongArray(env, np);
    (*env)->SetLongArrayRegion(env, primArray, 0, np, prims);
    jobject r = (*env)->CallStaticObjectMethod(env, seq, call, b->method, b->isStatic ? NULL : self,
                                               primArray, objs);
    char kind = b->kinds[b->n];
    if (kind == 'V') return;
    if ((*env)->ExceptionCheck(env)) r = NULL;  /* stays pending: the Java caller sees it thrown */
    if (kind == 'L') {
        *(jobject *)ret = r;
        return;
    }
    jlong v = r == NULL ? 0 : (*env)->CallLongMethod(env, r, longValue);
    switch (kind) {
    case 'J': *(jlong *)ret = v; break;
    case 'I': *(ffi_sarg *)ret = (jint)v; break;
    case 'Z': *(ffi_arg *)ret = v != 0; break;
    case 'F': { jint bits = (jint)v; memcpy(ret, &bits, 4); break; }
    }
}

JNIEXPORT void JNICALL Java_go_Seq_bind(JNIEnv *env, jclass seqClass, jclass c, jstring name,
                                       jstring descriptor, jboolean isStatic, jobject method) {
    if (seq == NULL) {
        seq = (*env)->NewGlobalRef(env, seqClass);
        objectClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Object"));
        call = (*env)->GetStaticMethodID(env, seq, "call",
            "(Ljava/lang/reflect/Method;Ljava/lang/Object;[J[Ljava/lang/Object;)Ljava/lang/Object;");
        longValue = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Long"), "longValue", "()J");
    }
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *d = (*env)->GetStringUTFChars(env, descriptor, NULL);
    Bound *b = calloc(1, sizeof(Bound));
    b->kinds = malloc(strlen(d) + 1);
    b->method = (*env)->NewGlobalRef(env, method);
    b->isStatic = isStatic;
    const char *p = d + 1;
    while (*p != ')') b->kinds[b->n++] = kindOf(&p);
    p++;
    b->kinds[b->n] = kindOf(&p);
    ffi_type **types = malloc((b->n + 2) * sizeof(ffi_type *));
    types[0] = types[1] = &ffi_type_pointer;  /* JNIEnv*, then the object or class */
    for (int i = 0; i < b->n; i++) types[i + 2] = ffiType(b->kinds[i]);
    void *code;
    ffi_closure *closure = ffi_closure_alloc(sizeof(ffi_closure), &code);
    if (closure == NULL
        || ffi_prep_cif(&b->cif, FFI_DEFAULT_ABI, b->n + 2, ffiType(b->kinds[b->n]), types) != FFI_OK
        || ffi_prep_closure_loc(closure, &b->cif, handler, b, code) != FFI_OK) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), n);
    } else {
        JNINativeMethod m = { (char *)n, (char *)d, code };
        (*env)->RegisterNatives(env, c, &m, 1);
    }
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, descriptor, d);
}
