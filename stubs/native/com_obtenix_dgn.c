/*
 * Stand-in for the host application's native geometry library (com_obtenix_dgn).
 *
 * The real library belonged to the host application, which is not rebuilt here. This plain C
 * version computes every native of DPoint, RMatrix and TMatrix for real.
 *
 * An RMatrix is a 3x3 matrix m[row][column] in the usual sense: multiply gives m * p, so column i
 * is the image of axis i. A TMatrix holds the same kind of 3x3 matrix plus a translation t and maps
 * p to m * p + t. In the terms of the comment at the top of TMatrix.java, its rows 0 to 2 (the
 * shape system's axes in world coordinates) are the columns of m here, and its row 3 (the origin)
 * is t. So new TMatrix(rm) transforms points exactly as rm does.
 *
 * The int handles in m_pRotMatrix and m_pTransform are 1-based indices into a table of matrices,
 * since a pointer does not fit in an int. dispose runs on the finalizer thread, so the table is
 * guarded by a lock.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* relative tolerance of the "is" tests, inverse and solve */
#define SMALL 1.0e-12

typedef struct
{
    double m[3][3];
    double t[3];
} Matrix;

static Matrix **s_table;
static jint s_tableSize;
static pthread_mutex_t s_lock = PTHREAD_MUTEX_INITIALIZER;

static jfieldID s_x, s_y, s_z;
static jfieldID s_rotHandle;
static jfieldID s_transHandle;

/*-------------------------------------------------------------
 *  handles
 *-------------------------------------------------------------*/
static jint allocateMatrix(void)
{
    jint i;
    pthread_mutex_lock(&s_lock);
    for (i = 0; i < s_tableSize && s_table[i] != NULL; i++)
        ;
    if (i == s_tableSize)
    {
        jint newSize = s_tableSize == 0 ? 64 : 2 * s_tableSize;
        s_table = realloc(s_table, newSize * sizeof(Matrix *));
        memset(s_table + s_tableSize, 0, (newSize - s_tableSize) * sizeof(Matrix *));
        s_tableSize = newSize;
    }
    s_table[i] = calloc(1, sizeof(Matrix));
    pthread_mutex_unlock(&s_lock);
    return i + 1;
}

static void disposeMatrix(jint handle)
{
    pthread_mutex_lock(&s_lock);
    if (handle > 0 && handle <= s_tableSize)
    {
        free(s_table[handle - 1]);
        s_table[handle - 1] = NULL;
    }
    pthread_mutex_unlock(&s_lock);
}

static Matrix *lookup(JNIEnv *env, jobject obj, jfieldID handleField)
{
    Matrix *matrix;
    jint handle = (*env)->GetIntField(env, obj, handleField);
    pthread_mutex_lock(&s_lock);
    matrix = s_table[handle - 1];
    pthread_mutex_unlock(&s_lock);
    return matrix;
}

#define RM(obj) lookup(env, obj, s_rotHandle)
#define TM(obj) lookup(env, obj, s_transHandle)

static void getPoint(JNIEnv *env, jobject point, double v[3])
{
    v[0] = (*env)->GetDoubleField(env, point, s_x);
    v[1] = (*env)->GetDoubleField(env, point, s_y);
    v[2] = (*env)->GetDoubleField(env, point, s_z);
}

static void setPoint(JNIEnv *env, jobject point, const double v[3])
{
    (*env)->SetDoubleField(env, point, s_x, v[0]);
    (*env)->SetDoubleField(env, point, s_y, v[1]);
    (*env)->SetDoubleField(env, point, s_z, v[2]);
}

/*-------------------------------------------------------------
 *  vector and matrix arithmetic (results may alias inputs)
 *-------------------------------------------------------------*/
static double dot(const double a[3], const double b[3])
{
    return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
}

static double length(const double a[3])
{
    return sqrt(dot(a, a));
}

static void cross(double r[3], const double a[3], const double b[3])
{
    double c0 = a[1] * b[2] - a[2] * b[1];
    double c1 = a[2] * b[0] - a[0] * b[2];
    double c2 = a[0] * b[1] - a[1] * b[0];
    r[0] = c0;
    r[1] = c1;
    r[2] = c2;
}

/* scales a to unit length and returns its old length; a zero vector stays zero */
static double normalize(double a[3])
{
    double len = length(a);
    int i;
    if (len > 0.0)
        for (i = 0; i < 3; i++)
            a[i] /= len;
    return len;
}

static void identity(double m[3][3])
{
    int i, j;
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
            m[i][j] = i == j ? 1.0 : 0.0;
}

static void copy(double r[3][3], double m[3][3])
{
    memmove(r, m, 9 * sizeof(double));
}

static void product(double r[3][3], double a[3][3], double b[3][3])
{
    double p[3][3];
    int i, j;
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
            p[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
    copy(r, p);
}

static void transposeOf(double r[3][3], double m[3][3])
{
    double p[3][3];
    int i, j;
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
            p[i][j] = m[j][i];
    copy(r, p);
}

/* r = m v */
static void apply(double r[3], double m[3][3], const double v[3])
{
    double p[3];
    int i;
    for (i = 0; i < 3; i++)
        p[i] = m[i][0] * v[0] + m[i][1] * v[1] + m[i][2] * v[2];
    memcpy(r, p, sizeof(p));
}

/* r = transpose(m) v */
static void applyTranspose(double r[3], double m[3][3], const double v[3])
{
    double p[3];
    int i;
    for (i = 0; i < 3; i++)
        p[i] = m[0][i] * v[0] + m[1][i] * v[1] + m[2][i] * v[2];
    memcpy(r, p, sizeof(p));
}

static void getColumn(double c[3], double m[3][3], int j)
{
    c[0] = m[0][j];
    c[1] = m[1][j];
    c[2] = m[2][j];
}

static void setColumn(double m[3][3], int j, const double c[3])
{
    m[0][j] = c[0];
    m[1][j] = c[1];
    m[2][j] = c[2];
}

static double determinant(double m[3][3])
{
    return m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1])
         - m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
         + m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
}

static double maxAbs(double m[3][3])
{
    double max = 0.0;
    int i, j;
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
            if (fabs(m[i][j]) > max)
                max = fabs(m[i][j]);
    return max;
}

static double maxDiff(double a[3][3], double b[3][3])
{
    double max = 0.0;
    int i, j;
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
            if (fabs(a[i][j] - b[i][j]) > max)
                max = fabs(a[i][j] - b[i][j]);
    return max;
}

/* adjugate over determinant; returns 0 and leaves r alone when m is singular */
static int inverse(double r[3][3], double m[3][3])
{
    double d = determinant(m);
    double scale = maxAbs(m);
    double p[3][3];
    int i, j;
    if (fabs(d) <= SMALL * scale * scale * scale)
        return 0;
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
        {
            int i1 = (j + 1) % 3, i2 = (j + 2) % 3, j1 = (i + 1) % 3, j2 = (i + 2) % 3;
            p[i][j] = (m[i1][j1] * m[i2][j2] - m[i1][j2] * m[i2][j1]) / d;
        }
    copy(r, p);
    return 1;
}

static int isIdentity(double m[3][3])
{
    double id[3][3];
    identity(id);
    return maxDiff(m, id) <= SMALL;
}

/* orthonormal columns and determinant +1 */
static int isRigid(double m[3][3])
{
    double mtm[3][3], mt[3][3];
    transposeOf(mt, m);
    product(mtm, mt, m);
    return isIdentity(mtm) && determinant(m) > 0.0;
}

/* rotation by angle (radians, counterclockwise) about axis 0, 1 or 2 (x, y, z) */
static void axisRotation(double r[3][3], int axis, double angle)
{
    int i = (axis % 3 + 3) % 3, j = (i + 1) % 3, k = (i + 2) % 3;
    double c = cos(angle), s = sin(angle);
    identity(r);
    r[j][j] = c;
    r[j][k] = -s;
    r[k][j] = s;
    r[k][k] = c;
}

/* rotation by angle about a vector (Rodrigues' formula) */
static void vectorRotation(double r[3][3], const double vector[3], double angle)
{
    double u[3], c = cos(angle), s = sin(angle);
    int i, j;
    memcpy(u, vector, sizeof(u));
    normalize(u);
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
            r[i][j] = (i == j ? c : 0.0) + (1.0 - c) * u[i] * u[j];
    r[0][1] -= s * u[2];
    r[0][2] += s * u[1];
    r[1][0] += s * u[2];
    r[1][2] -= s * u[0];
    r[2][0] -= s * u[1];
    r[2][1] += s * u[0];
}

/* rotate about x, then y, then z, after source: r = Rz Ry Rx source */
static void principleAxisRotations(double r[3][3], double source[3][3], double x, double y, double z)
{
    double rotation[3][3];
    copy(r, source);
    axisRotation(rotation, 0, x);
    product(r, rotation, r);
    axisRotation(rotation, 1, y);
    product(r, rotation, r);
    axisRotation(rotation, 2, z);
    product(r, rotation, r);
}

/*
 * Right-handed frame whose column `axis` points along direction (unit, or direction itself when
 * normalizeIt is 0); the next column is the next world axis made perpendicular to it. Returns 0
 * for a zero direction, leaving r alone.
 */
static int frameFrom1Vector(double r[3][3], const double direction[3], int axis, int normalizeIt)
{
    int i = (axis % 3 + 3) % 3, j = (i + 1) % 3, k = (i + 2) % 3;
    double u[3], v[3], w[3];
    memcpy(u, direction, sizeof(u));
    if (normalize(u) == 0.0)
        return 0;
    memset(v, 0, sizeof(v));
    v[j] = 1.0;
    v[0] -= u[j] * u[0];
    v[1] -= u[j] * u[1];
    v[2] -= u[j] * u[2];
    if (normalize(v) > 1.0e-6)
        cross(w, u, v);
    else
    {
        // direction lies along world axis j: start from axis k instead
        memset(w, 0, sizeof(w));
        w[k] = 1.0;
        w[0] -= u[k] * u[0];
        w[1] -= u[k] * u[1];
        w[2] -= u[k] * u[2];
        normalize(w);
        cross(v, w, u);
    }
    setColumn(r, i, normalizeIt ? u : direction);
    setColumn(r, j, v);
    setColumn(r, k, w);
    return 1;
}

/* columns x, y, z from xVector and the plane of xVector and yVector; returns 0 if degenerate */
static int frameFrom2Vectors(double r[3][3], const double xVector[3], const double yVector[3])
{
    double x[3], y[3], z[3];
    double xLength = length(xVector), yLength = length(yVector);
    memcpy(x, xVector, sizeof(x));
    normalize(x);
    cross(z, x, yVector);
    if (normalize(z) <= SMALL * yLength || xLength == 0.0)
        return 0;
    cross(y, z, x);
    setColumn(r, 0, x);
    setColumn(r, 1, y);
    setColumn(r, 2, z);
    return 1;
}

/*
 * Orthonormal right-handed columns: column primary keeps its direction, column secondary stays in
 * the plane of the two source columns. Returns 0 (r unchanged) for bad axes or degenerate columns.
 */
static int squareAndNormalize(double r[3][3], double source[3][3], int primary, int secondary)
{
    double p[3], s[3], third[3];
    double result[3][3];
    if (primary < 0 || primary > 2 || secondary < 0 || secondary > 2 || primary == secondary)
        return 0;
    getColumn(p, source, primary);
    getColumn(s, source, secondary);
    if (normalize(p) == 0.0)
        return 0;
    if (secondary == (primary + 1) % 3)
    {
        cross(third, p, s);
        if (normalize(third) <= SMALL * length(s))
            return 0;
        cross(s, third, p);
    }
    else
    {
        cross(third, s, p);
        if (normalize(third) <= SMALL * length(s))
            return 0;
        cross(s, p, third);
    }
    setColumn(result, primary, p);
    setColumn(result, secondary, s);
    setColumn(result, 3 - primary - secondary, third);
    copy(r, result);
    return 1;
}

/* planar when the columns span at most a plane; normal gets that plane's unit normal */
static int isPlanar(double m[3][3], double normal[3])
{
    double c[3][3], n[3], best[3];
    double bestLength = -1.0;
    int i;
    for (i = 0; i < 3; i++)
        getColumn(c[i], m, i);
    if (fabs(determinant(m)) > SMALL * length(c[0]) * length(c[1]) * length(c[2]))
        return 0;
    for (i = 0; i < 3; i++)
    {
        cross(n, c[i], c[(i + 1) % 3]);
        if (length(n) > bestLength)
        {
            bestLength = length(n);
            memcpy(best, n, sizeof(n));
        }
    }
    normalize(best);
    memcpy(normal, best, sizeof(best));
    return 1;
}

/* eigenvalues of a symmetric 3x3 matrix, largest first (closed form) */
static void symmetricEigenvalues(double a[3][3], double e[3])
{
    double p1 = a[0][1] * a[0][1] + a[0][2] * a[0][2] + a[1][2] * a[1][2];
    double q = (a[0][0] + a[1][1] + a[2][2]) / 3.0;
    double p, r, phi, b[3][3];
    int i, j;
    if (p1 == 0.0)
    {
        for (i = 0; i < 3; i++)
            e[i] = a[i][i];
        for (i = 0; i < 3; i++)
            for (j = i + 1; j < 3; j++)
                if (e[j] > e[i])
                {
                    double temp = e[i];
                    e[i] = e[j];
                    e[j] = temp;
                }
        return;
    }
    p = sqrt(((a[0][0] - q) * (a[0][0] - q) + (a[1][1] - q) * (a[1][1] - q) + (a[2][2] - q) * (a[2][2] - q)
              + 2.0 * p1) / 6.0);
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
            b[i][j] = (a[i][j] - (i == j ? q : 0.0)) / p;
    r = determinant(b) / 2.0;
    phi = r <= -1.0 ? M_PI / 3.0 : r >= 1.0 ? 0.0 : acos(r) / 3.0;
    e[0] = q + 2.0 * p * cos(phi);
    e[2] = q + 2.0 * p * cos(phi + 2.0 * M_PI / 3.0);
    e[1] = 3.0 * q - e[0] - e[2];
}

static jstring rowsToString(JNIEnv *env, double rows[][3], int count)
{
    char buffer[512];
    int used = 0, i;
    used += snprintf(buffer + used, sizeof(buffer) - used, "[");
    for (i = 0; i < count; i++)
        used += snprintf(buffer + used, sizeof(buffer) - used, "%s[%g,%g,%g]", i > 0 ? "," : "", rows[i][0],
                         rows[i][1], rows[i][2]);
    snprintf(buffer + used, sizeof(buffer) - used, "]");
    return (*env)->NewStringUTF(env, buffer);
}

/*-------------------------------------------------------------
 *  DPoint
 *-------------------------------------------------------------*/
JNIEXPORT jint JNICALL Java_com_obtenix_dgn_DPoint_initialize(JNIEnv *env, jclass cls)
{
    s_x = (*env)->GetFieldID(env, cls, "x", "D");
    s_y = (*env)->GetFieldID(env, cls, "y", "D");
    s_z = (*env)->GetFieldID(env, cls, "z", "D");
    return s_x != NULL && s_y != NULL && s_z != NULL ? 0 : 1;
}

/*-------------------------------------------------------------
 *  RMatrix
 *-------------------------------------------------------------*/
JNIEXPORT jint JNICALL Java_com_obtenix_dgn_RMatrix_initialize(JNIEnv *env, jclass cls)
{
    s_rotHandle = (*env)->GetFieldID(env, cls, "m_pRotMatrix", "I");
    return s_rotHandle != NULL ? 0 : 1;
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_allocate(JNIEnv *env, jobject self)
{
    (*env)->SetIntField(env, self, s_rotHandle, allocateMatrix());
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_dispose(JNIEnv *env, jobject self)
{
    disposeMatrix((*env)->GetIntField(env, self, s_rotHandle));
    (*env)->SetIntField(env, self, s_rotHandle, 0);
}

/* the rows, e.g. [[1,0,0],[0,1,0],[0,0,1]] */
JNIEXPORT jstring JNICALL Java_com_obtenix_dgn_RMatrix_toString(JNIEnv *env, jobject self)
{
    return rowsToString(env, RM(self)->m, 3);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_multiply__Lcom_obtenix_dgn_DPoint_2(JNIEnv *env, jobject self,
                                                                                       jobject point)
{
    double v[3];
    getPoint(env, point, v);
    apply(v, RM(self)->m, v);
    setPoint(env, point, v);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_multiply__Lcom_obtenix_dgn_DPoint_2DDD(JNIEnv *env, jobject self,
                                                                                          jobject result, jdouble x,
                                                                                          jdouble y, jdouble z)
{
    double v[3] = {x, y, z};
    apply(v, RM(self)->m, v);
    setPoint(env, result, v);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_multiplyTranspose(JNIEnv *env, jobject self, jobject point)
{
    double v[3];
    getPoint(env, point, v);
    applyTranspose(v, RM(self)->m, v);
    setPoint(env, point, v);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_productOf__Lcom_obtenix_dgn_RMatrix_2Lcom_obtenix_dgn_RMatrix_2(
    JNIEnv *env, jobject self, jobject left, jobject right)
{
    product(RM(self)->m, RM(left)->m, RM(right)->m);
}

/* the TMatrix's translation has no place in an RMatrix: only its matrix part is used */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_productOf__Lcom_obtenix_dgn_RMatrix_2Lcom_obtenix_dgn_TMatrix_2(
    JNIEnv *env, jobject self, jobject left, jobject right)
{
    product(RM(self)->m, RM(left)->m, TM(right)->m);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_productOf__Lcom_obtenix_dgn_TMatrix_2Lcom_obtenix_dgn_RMatrix_2(
    JNIEnv *env, jobject self, jobject left, jobject right)
{
    product(RM(self)->m, TM(left)->m, RM(right)->m);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_setIdentity(JNIEnv *env, jobject self)
{
    identity(RM(self)->m);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_zero(JNIEnv *env, jobject self)
{
    memset(RM(self)->m, 0, 9 * sizeof(double));
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_setFromScaleFactors(JNIEnv *env, jobject self, jdouble xScale,
                                                                        jdouble yScale, jdouble zScale)
{
    double (*m)[3] = RM(self)->m;
    identity(m);
    m[0][0] = xScale;
    m[1][1] = yScale;
    m[2][2] = zScale;
}

/* m[i][j] = scale * u[i] * v[j] */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_setFromScaledOuterProduct(JNIEnv *env, jobject self, jobject u,
                                                                              jobject v, jdouble scale)
{
    double (*m)[3] = RM(self)->m;
    double a[3], b[3];
    int i, j;
    getPoint(env, u, a);
    getPoint(env, v, b);
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
            m[i][j] = scale * a[i] * b[j];
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_setFromRowValues(JNIEnv *env, jobject self, jdouble x00,
                                                                     jdouble x01, jdouble x02, jdouble x10,
                                                                     jdouble x11, jdouble x12, jdouble x20,
                                                                     jdouble x21, jdouble x22)
{
    double (*m)[3] = RM(self)->m;
    m[0][0] = x00;
    m[0][1] = x01;
    m[0][2] = x02;
    m[1][0] = x10;
    m[1][1] = x11;
    m[1][2] = x12;
    m[2][0] = x20;
    m[2][1] = x21;
    m[2][2] = x22;
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_setFromColumnVectors(JNIEnv *env, jobject self, jobject column0,
                                                                         jobject column1, jobject column2)
{
    double (*m)[3] = RM(self)->m;
    double c[3];
    getPoint(env, column0, c);
    setColumn(m, 0, c);
    getPoint(env, column1, c);
    setColumn(m, 1, c);
    getPoint(env, column2, c);
    setColumn(m, 2, c);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_setFromRowVectors(JNIEnv *env, jobject self, jobject row0,
                                                                      jobject row1, jobject row2)
{
    double (*m)[3] = RM(self)->m;
    getPoint(env, row0, m[0]);
    getPoint(env, row1, m[1]);
    getPoint(env, row2, m[2]);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_setFromVectorAndRotationAngle(JNIEnv *env, jobject self,
                                                                                  jobject axis, jdouble angle)
{
    double a[3];
    getPoint(env, axis, a);
    vectorRotation(RM(self)->m, a, angle);
}

/* scales by scale along direction and leaves the directions perpendicular to it alone */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_setFromDirectionAndScale(JNIEnv *env, jobject self,
                                                                             jobject direction, jdouble scale)
{
    double (*m)[3] = RM(self)->m;
    double u[3];
    int i, j;
    getPoint(env, direction, u);
    normalize(u);
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
            m[i][j] = (i == j ? 1.0 : 0.0) + (scale - 1.0) * u[i] * u[j];
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_setFromAxisAndRotationAngle(JNIEnv *env, jobject self,
                                                                                jint axis, jdouble angle)
{
    axisRotation(RM(self)->m, axis, angle);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_transposeOf(JNIEnv *env, jobject self, jobject source)
{
    transposeOf(RM(self)->m, RM(source)->m);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_transpose(JNIEnv *env, jobject self)
{
    double (*m)[3] = RM(self)->m;
    transposeOf(m, m);
}

/* false, leaving this unchanged, when source is singular */
JNIEXPORT jboolean JNICALL Java_com_obtenix_dgn_RMatrix_inverseOf(JNIEnv *env, jobject self, jobject source)
{
    return inverse(RM(self)->m, RM(source)->m) ? JNI_TRUE : JNI_FALSE;
}

/* result = inverse(this) rightHandSide; false, result unchanged, when this is singular */
JNIEXPORT jboolean JNICALL Java_com_obtenix_dgn_RMatrix_solve(JNIEnv *env, jobject self, jobject result,
                                                             jobject rightHandSide)
{
    double inv[3][3], v[3];
    if (!inverse(inv, RM(self)->m))
        return JNI_FALSE;
    getPoint(env, rightHandSide, v);
    apply(v, inv, v);
    setPoint(env, result, v);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_obtenix_dgn_RMatrix_invert(JNIEnv *env, jobject self)
{
    double (*m)[3] = RM(self)->m;
    return inverse(m, m) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_scaleRows(JNIEnv *env, jobject self, jobject source,
                                                              jdouble xScale, jdouble yScale, jdouble zScale)
{
    double (*m)[3] = RM(self)->m;
    double scales[3] = {xScale, yScale, zScale};
    int i, j;
    copy(m, RM(source)->m);
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
            m[i][j] *= scales[i];
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_scaleColumns(JNIEnv *env, jobject self, jobject source,
                                                                 jdouble xScale, jdouble yScale, jdouble zScale)
{
    double (*m)[3] = RM(self)->m;
    double scales[3] = {xScale, yScale, zScale};
    int i, j;
    copy(m, RM(source)->m);
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
            m[i][j] *= scales[j];
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_setFromPrincipleAxisRotations(JNIEnv *env, jobject self,
                                                                                  jobject source, jdouble xRotation,
                                                                                  jdouble yRotation,
                                                                                  jdouble zRotation)
{
    principleAxisRotations(RM(self)->m, RM(source)->m, xRotation, yRotation, zRotation);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_getColumns(JNIEnv *env, jobject self, jobject column0,
                                                               jobject column1, jobject column2)
{
    double (*m)[3] = RM(self)->m;
    double c[3];
    getColumn(c, m, 0);
    setPoint(env, column0, c);
    getColumn(c, m, 1);
    setPoint(env, column1, c);
    getColumn(c, m, 2);
    setPoint(env, column2, c);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_getRows(JNIEnv *env, jobject self, jobject row0, jobject row1,
                                                            jobject row2)
{
    double (*m)[3] = RM(self)->m;
    setPoint(env, row0, m[0]);
    setPoint(env, row1, m[1]);
    setPoint(env, row2, m[2]);
}

/* index 0, 1 or 2; others reduce mod 3 as in DPoint.getComponent */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_getColumn(JNIEnv *env, jobject self, jobject column, jint index)
{
    double c[3];
    getColumn(c, RM(self)->m, (index % 3 + 3) % 3);
    setPoint(env, column, c);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_getRow(JNIEnv *env, jobject self, jobject row, jint index)
{
    setPoint(env, row, RM(self)->m[(index % 3 + 3) % 3]);
}

/* unit rows; scales gets the old row lengths (a zero row stays zero) */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_normalizeRowsOf(JNIEnv *env, jobject self, jobject source,
                                                                    jobject scales)
{
    double (*m)[3] = RM(self)->m;
    double lengths[3];
    int i;
    copy(m, RM(source)->m);
    for (i = 0; i < 3; i++)
        lengths[i] = normalize(m[i]);
    setPoint(env, scales, lengths);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_normalizeColumnsOf(JNIEnv *env, jobject self, jobject source,
                                                                       jobject scales)
{
    double (*m)[3] = RM(self)->m;
    double lengths[3], c[3];
    int j;
    copy(m, RM(source)->m);
    for (j = 0; j < 3; j++)
    {
        getColumn(c, m, j);
        lengths[j] = normalize(c);
        setColumn(m, j, c);
    }
    setPoint(env, scales, lengths);
}

JNIEXPORT jdouble JNICALL Java_com_obtenix_dgn_RMatrix_determinant(JNIEnv *env, jobject self)
{
    return determinant(RM(self)->m);
}

/* largest over smallest singular value: 1 for a rotation, infinite for a singular matrix */
JNIEXPORT jdouble JNICALL Java_com_obtenix_dgn_RMatrix_conditionNumber(JNIEnv *env, jobject self)
{
    double (*m)[3] = RM(self)->m;
    double mt[3][3], mtm[3][3], e[3];
    transposeOf(mt, m);
    product(mtm, mt, m);
    symmetricEigenvalues(mtm, e);
    return sqrt(e[0] / (e[2] > 0.0 ? e[2] : 0.0));
}

JNIEXPORT jboolean JNICALL Java_com_obtenix_dgn_RMatrix_isIdentity(JNIEnv *env, jobject self)
{
    return isIdentity(RM(self)->m) ? JNI_TRUE : JNI_FALSE;
}

/* every entry 0, 1 or -1, with exactly one nonzero entry in each row and each column */
JNIEXPORT jboolean JNICALL Java_com_obtenix_dgn_RMatrix_isSignedPermutation(JNIEnv *env, jobject self)
{
    double (*m)[3] = RM(self)->m;
    int rowCount[3] = {0, 0, 0}, columnCount[3] = {0, 0, 0};
    int i, j;
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
        {
            if (fabs(fabs(m[i][j]) - 1.0) <= SMALL)
            {
                rowCount[i]++;
                columnCount[j]++;
            }
            else if (fabs(m[i][j]) > SMALL)
                return JNI_FALSE;
        }
    for (i = 0; i < 3; i++)
        if (rowCount[i] != 1 || columnCount[i] != 1)
            return JNI_FALSE;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_obtenix_dgn_RMatrix_isRigid(JNIEnv *env, jobject self)
{
    return isRigid(RM(self)->m) ? JNI_TRUE : JNI_FALSE;
}

/* true when the matrix maps all of space into a plane; normal gets that plane's unit normal */
JNIEXPORT jboolean JNICALL Java_com_obtenix_dgn_RMatrix_isPlanar(JNIEnv *env, jobject self, jobject normal)
{
    double n[3];
    if (!isPlanar(RM(self)->m, n))
        return JNI_FALSE;
    setPoint(env, normal, n);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_obtenix_dgn_RMatrix_setFrom1Vector(JNIEnv *env, jobject self, jobject direction,
                                                                      jint axis, jboolean normalizeIt)
{
    double d[3];
    getPoint(env, direction, d);
    return frameFrom1Vector(RM(self)->m, d, axis, normalizeIt) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_setFrom2Vectors(JNIEnv *env, jobject self, jobject xVector,
                                                                    jobject yVector)
{
    double x[3], y[3];
    getPoint(env, xVector, x);
    getPoint(env, yVector, y);
    frameFrom2Vectors(RM(self)->m, x, y);
}

/* the rigid rotation whose x axis points at xPoint and whose xy plane holds yPoint; identity if
   the points are degenerate */
JNIEXPORT jboolean JNICALL Java_com_obtenix_dgn_RMatrix_setFromOriginXYOfRigidRotation(JNIEnv *env, jobject self,
                                                                                      jobject origin,
                                                                                      jobject xPoint,
                                                                                      jobject yPoint)
{
    double (*m)[3] = RM(self)->m;
    double o[3], x[3], y[3];
    int i;
    getPoint(env, origin, o);
    getPoint(env, xPoint, x);
    getPoint(env, yPoint, y);
    for (i = 0; i < 3; i++)
    {
        x[i] -= o[i];
        y[i] -= o[i];
    }
    if (frameFrom2Vectors(m, x, y))
        return JNI_TRUE;
    identity(m);
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_obtenix_dgn_RMatrix_squareAndNormalizeColumns(JNIEnv *env, jobject self,
                                                                                 jobject source, jint primaryAxis,
                                                                                 jint secondaryAxis)
{
    return squareAndNormalize(RM(self)->m, RM(source)->m, primaryAxis, secondaryAxis) ? JNI_TRUE : JNI_FALSE;
}

/* the longest column is primary, the longer of the other two secondary */
JNIEXPORT jboolean JNICALL Java_com_obtenix_dgn_RMatrix_squareAndNormalizeColumnsAnyOrder(JNIEnv *env, jobject self,
                                                                                         jobject source)
{
    double (*s)[3] = RM(source)->m;
    double lengths[3], c[3];
    int j, primary = 0, secondary;
    for (j = 0; j < 3; j++)
    {
        getColumn(c, s, j);
        lengths[j] = length(c);
        if (lengths[j] > lengths[primary])
            primary = j;
    }
    secondary = (primary + 1) % 3;
    if (lengths[(primary + 2) % 3] > lengths[secondary])
        secondary = (primary + 2) % 3;
    return squareAndNormalize(RM(self)->m, s, primary, secondary) ? JNI_TRUE : JNI_FALSE;
}

/* column k of this = column columnK of source */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_shuffleColumnsOf(JNIEnv *env, jobject self, jobject source,
                                                                     jint column0, jint column1, jint column2)
{
    double s[3][3], c[3];
    double (*m)[3] = RM(self)->m;
    copy(s, RM(source)->m);
    getColumn(c, s, column0);
    setColumn(m, 0, c);
    getColumn(c, s, column1);
    setColumn(m, 1, c);
    getColumn(c, s, column2);
    setColumn(m, 2, c);
}

/* this = base + scale1 * matrix1 + scale2 * matrix2 */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_sumOf(JNIEnv *env, jobject self, jobject base, jobject matrix1,
                                                          jdouble scale1, jobject matrix2, jdouble scale2)
{
    double (*m)[3] = RM(self)->m;
    double (*b)[3] = RM(base)->m;
    double (*m1)[3] = RM(matrix1)->m;
    double (*m2)[3] = RM(matrix2)->m;
    int i, j;
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
            m[i][j] = b[i][j] + scale1 * m1[i][j] + scale2 * m2[i][j];
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_add(JNIEnv *env, jobject self, jobject delta)
{
    double (*m)[3] = RM(self)->m;
    double (*d)[3] = RM(delta)->m;
    int i, j;
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
            m[i][j] += d[i][j];
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_subtract(JNIEnv *env, jobject self, jobject delta)
{
    double (*m)[3] = RM(self)->m;
    double (*d)[3] = RM(delta)->m;
    int i, j;
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
            m[i][j] -= d[i][j];
}

JNIEXPORT jdouble JNICALL Java_com_obtenix_dgn_RMatrix_sumSquares(JNIEnv *env, jobject self)
{
    double (*m)[3] = RM(self)->m;
    double sum = 0.0;
    int i, j;
    for (i = 0; i < 3; i++)
        for (j = 0; j < 3; j++)
            sum += m[i][j] * m[i][j];
    return sum;
}

JNIEXPORT jdouble JNICALL Java_com_obtenix_dgn_RMatrix_maxAbs(JNIEnv *env, jobject self)
{
    return maxAbs(RM(self)->m);
}

JNIEXPORT jdouble JNICALL Java_com_obtenix_dgn_RMatrix_maxDiff(JNIEnv *env, jobject self, jobject other)
{
    return maxDiff(RM(self)->m, RM(other)->m);
}

JNIEXPORT jdouble JNICALL Java_com_obtenix_dgn_RMatrix_sumDiagonalSquares(JNIEnv *env, jobject self)
{
    double (*m)[3] = RM(self)->m;
    return m[0][0] * m[0][0] + m[1][1] * m[1][1] + m[2][2] * m[2][2];
}

/*
 * For a rotation: returns its angle in [0, pi] and sets axis to the unit vector it turns about
 * counterclockwise. No rotation gives angle 0 about the z axis.
 */
JNIEXPORT jdouble JNICALL Java_com_obtenix_dgn_RMatrix_getRotationAngleAndVector(JNIEnv *env, jobject self,
                                                                                jobject axis)
{
    double (*m)[3] = RM(self)->m;
    double v[3] = {m[2][1] - m[1][2], m[0][2] - m[2][0], m[1][0] - m[0][1]};
    double c = (m[0][0] + m[1][1] + m[2][2] - 1.0) / 2.0;
    double s = length(v) / 2.0;
    double angle = atan2(s, c);
    if (s <= SMALL)
    {
        if (c > 0.0)
        {
            v[0] = 0.0;
            v[1] = 0.0;
            v[2] = 1.0;
        }
        else
        {
            // half turn: m + I = 2 u u^T, so its longest column lies along u
            int j;
            double column[3], bestLength = -1.0;
            for (j = 0; j < 3; j++)
            {
                getColumn(column, m, j);
                column[j] += 1.0;
                if (length(column) > bestLength)
                {
                    bestLength = length(column);
                    memcpy(v, column, sizeof(v));
                }
            }
        }
    }
    normalize(v);
    setPoint(env, axis, v);
    return angle;
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_setFrom__Lcom_obtenix_dgn_TMatrix_2(JNIEnv *env, jobject self,
                                                                                       jobject source)
{
    copy(RM(self)->m, TM(source)->m);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_RMatrix_setFrom__Lcom_obtenix_dgn_RMatrix_2(JNIEnv *env, jobject self,
                                                                                       jobject source)
{
    copy(RM(self)->m, RM(source)->m);
}

JNIEXPORT jboolean JNICALL Java_com_obtenix_dgn_RMatrix_isEqual__Lcom_obtenix_dgn_RMatrix_2(JNIEnv *env, jobject self,
                                                                                           jobject other)
{
    return maxDiff(RM(self)->m, RM(other)->m) == 0.0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_obtenix_dgn_RMatrix_isEqual__Lcom_obtenix_dgn_RMatrix_2D(JNIEnv *env, jobject self,
                                                                                            jobject other,
                                                                                            jdouble tolerance)
{
    return maxDiff(RM(self)->m, RM(other)->m) <= tolerance ? JNI_TRUE : JNI_FALSE;
}

/*-------------------------------------------------------------
 *  TMatrix: p -> m p + t
 *-------------------------------------------------------------*/
JNIEXPORT jint JNICALL Java_com_obtenix_dgn_TMatrix_initialize(JNIEnv *env, jclass cls)
{
    s_transHandle = (*env)->GetFieldID(env, cls, "m_pTransform", "I");
    return s_transHandle != NULL ? 0 : 1;
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_allocate(JNIEnv *env, jobject self)
{
    (*env)->SetIntField(env, self, s_transHandle, allocateMatrix());
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_dispose(JNIEnv *env, jobject self)
{
    disposeMatrix((*env)->GetIntField(env, self, s_transHandle));
    (*env)->SetIntField(env, self, s_transHandle, 0);
}

/* rows 0 to 3 as the comment in TMatrix.java names them: the x, y, z axes, then the origin */
JNIEXPORT jstring JNICALL Java_com_obtenix_dgn_TMatrix_toString(JNIEnv *env, jobject self)
{
    Matrix *tm = TM(self);
    double rows[4][3];
    transposeOf(rows, tm->m);
    memcpy(rows[3], tm->t, sizeof(tm->t));
    return rowsToString(env, rows, 4);
}

static void transform(double r[3], Matrix *tm, const double v[3], double weight)
{
    int i;
    apply(r, tm->m, v);
    for (i = 0; i < 3; i++)
        r[i] += weight * tm->t[i];
}

static void transformTranspose(double r[3], Matrix *tm, const double v[3])
{
    int i;
    applyTranspose(r, tm->m, v);
    for (i = 0; i < 3; i++)
        r[i] += tm->t[i];
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_multiply__Lcom_obtenix_dgn_DPoint_2(JNIEnv *env, jobject self,
                                                                                       jobject d)
{
    double v[3];
    getPoint(env, d, v);
    transform(v, TM(self), v, 1.0);
    setPoint(env, d, v);
}

/* d gets m d + scalar t, the point d with weight scalar */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_multiplyWeighted(JNIEnv *env, jobject self, jobject d,
                                                                     jdouble scalar)
{
    double v[3];
    getPoint(env, d, v);
    transform(v, TM(self), v, scalar);
    setPoint(env, d, v);
}

/* d gets transpose(m) d + t */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_multiplyTranspose__Lcom_obtenix_dgn_DPoint_2(JNIEnv *env,
                                                                                                jobject self,
                                                                                                jobject d)
{
    double v[3];
    getPoint(env, d, v);
    transformTranspose(v, TM(self), v);
    setPoint(env, d, v);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_multiply__Lcom_obtenix_dgn_DPoint_2DDD(JNIEnv *env, jobject self,
                                                                                          jobject d, jdouble x,
                                                                                          jdouble y, jdouble z)
{
    double v[3] = {x, y, z};
    transform(v, TM(self), v, 1.0);
    setPoint(env, d, v);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_multiplyTranspose__Lcom_obtenix_dgn_DPoint_2DDD(
    JNIEnv *env, jobject self, jobject d, jdouble x, jdouble y, jdouble z)
{
    double v[3] = {x, y, z};
    transformTranspose(v, TM(self), v);
    setPoint(env, d, v);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_multiplyMatrixOnly__Lcom_obtenix_dgn_DPoint_2DDD(
    JNIEnv *env, jobject self, jobject d, jdouble x, jdouble y, jdouble z)
{
    double v[3] = {x, y, z};
    apply(v, TM(self)->m, v);
    setPoint(env, d, v);
}

/* as with the x, y, z form, the first point receives the result: origin = m vector */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_multiplyMatrixOnly__Lcom_obtenix_dgn_DPoint_2Lcom_obtenix_dgn_DPoint_2(
    JNIEnv *env, jobject self, jobject origin, jobject vector)
{
    double v[3];
    getPoint(env, vector, v);
    apply(v, TM(self)->m, v);
    setPoint(env, origin, v);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_multiplyMatrixOnly__Lcom_obtenix_dgn_DPoint_2(JNIEnv *env,
                                                                                                 jobject self,
                                                                                                 jobject vector)
{
    double v[3];
    getPoint(env, vector, v);
    apply(v, TM(self)->m, v);
    setPoint(env, vector, v);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_multiplyTransposeMatrixOnly__Lcom_obtenix_dgn_DPoint_2DDD(
    JNIEnv *env, jobject self, jobject d, jdouble x, jdouble y, jdouble z)
{
    double v[3] = {x, y, z};
    applyTranspose(v, TM(self)->m, v);
    setPoint(env, d, v);
}

JNIEXPORT void JNICALL
Java_com_obtenix_dgn_TMatrix_multiplyTransposeMatrixOnly__Lcom_obtenix_dgn_DPoint_2Lcom_obtenix_dgn_DPoint_2(
    JNIEnv *env, jobject self, jobject origin, jobject vector)
{
    double v[3];
    getPoint(env, vector, v);
    applyTranspose(v, TM(self)->m, v);
    setPoint(env, origin, v);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_multiplyTransposeMatrixOnly__Lcom_obtenix_dgn_DPoint_2(
    JNIEnv *env, jobject self, jobject vector)
{
    double v[3];
    getPoint(env, vector, v);
    applyTranspose(v, TM(self)->m, v);
    setPoint(env, vector, v);
}

/* this = a after b: p -> a (b p) */
static void transformProduct(Matrix *r, double am[3][3], const double at[3], double bm[3][3], const double bt[3])
{
    double t[3];
    int i;
    apply(t, am, bt);
    for (i = 0; i < 3; i++)
        t[i] += at[i];
    product(r->m, am, bm);
    memcpy(r->t, t, sizeof(t));
}

static const double s_zero[3] = {0.0, 0.0, 0.0};

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_productOf__Lcom_obtenix_dgn_TMatrix_2Lcom_obtenix_dgn_TMatrix_2(
    JNIEnv *env, jobject self, jobject mA, jobject mB)
{
    Matrix *a = TM(mA), *b = TM(mB);
    transformProduct(TM(self), a->m, a->t, b->m, b->t);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_productOf__Lcom_obtenix_dgn_RMatrix_2Lcom_obtenix_dgn_TMatrix_2(
    JNIEnv *env, jobject self, jobject mA, jobject mB)
{
    Matrix *b = TM(mB);
    transformProduct(TM(self), RM(mA)->m, s_zero, b->m, b->t);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_productOf__Lcom_obtenix_dgn_TMatrix_2Lcom_obtenix_dgn_RMatrix_2(
    JNIEnv *env, jobject self, jobject mA, jobject mB)
{
    Matrix *a = TM(mA);
    transformProduct(TM(self), a->m, a->t, RM(mB)->m, s_zero);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_setIdentity(JNIEnv *env, jobject self)
{
    Matrix *tm = TM(self);
    identity(tm->m);
    memset(tm->t, 0, sizeof(tm->t));
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_setFrom__Lcom_obtenix_dgn_RMatrix_2(JNIEnv *env, jobject self,
                                                                                       jobject rm)
{
    Matrix *tm = TM(self);
    copy(tm->m, RM(rm)->m);
    memset(tm->t, 0, sizeof(tm->t));
}

/* m = rm, turning about fixpoint: t = fixpoint - rm fixpoint */
static void setFromMatrixAndFixedPoint(JNIEnv *env, Matrix *tm, double rm[3][3], jobject fixpoint)
{
    double f[3], mf[3];
    int i;
    copy(tm->m, rm);
    getPoint(env, fixpoint, f);
    apply(mf, tm->m, f);
    for (i = 0; i < 3; i++)
        tm->t[i] = f[i] - mf[i];
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_setFrom__Lcom_obtenix_dgn_RMatrix_2Lcom_obtenix_dgn_DPoint_2(
    JNIEnv *env, jobject self, jobject rm, jobject fixpoint)
{
    setFromMatrixAndFixedPoint(env, TM(self), RM(rm)->m, fixpoint);
}

/* a translation by the vector */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_setFrom__Lcom_obtenix_dgn_DPoint_2(JNIEnv *env, jobject self,
                                                                                      jobject in_vector)
{
    Matrix *tm = TM(self);
    identity(tm->m);
    getPoint(env, in_vector, tm->t);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_setFrom__DDD(JNIEnv *env, jobject self, jdouble in_vx,
                                                                jdouble in_vy, jdouble in_vz)
{
    Matrix *tm = TM(self);
    identity(tm->m);
    tm->t[0] = in_vx;
    tm->t[1] = in_vy;
    tm->t[2] = in_vz;
}

/* the origin, then the x (I), y (J) and z (K) axes of rows 0 to 2 */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_setFromRowValues(JNIEnv *env, jobject self, jdouble Origin_x,
                                                                     jdouble Origin_y, jdouble Origin_z, jdouble I_x,
                                                                     jdouble I_y, jdouble I_z, jdouble J_x,
                                                                     jdouble J_y, jdouble J_z, jdouble K_x,
                                                                     jdouble K_y, jdouble K_z)
{
    Matrix *tm = TM(self);
    double i[3] = {I_x, I_y, I_z}, j[3] = {J_x, J_y, J_z}, k[3] = {K_x, K_y, K_z};
    setColumn(tm->m, 0, i);
    setColumn(tm->m, 1, j);
    setColumn(tm->m, 2, k);
    tm->t[0] = Origin_x;
    tm->t[1] = Origin_y;
    tm->t[2] = Origin_z;
}

/* turns by angleInRadians about the line from pointA towards pointB */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_setFromLineAndRotationAngle(JNIEnv *env, jobject self,
                                                                                jobject pointA, jobject pointB,
                                                                                jdouble angleInRadians)
{
    double a[3], b[3], rotation[3][3];
    getPoint(env, pointA, a);
    getPoint(env, pointB, b);
    b[0] -= a[0];
    b[1] -= a[1];
    b[2] -= a[2];
    vectorRotation(rotation, b, angleInRadians);
    setFromMatrixAndFixedPoint(env, TM(self), rotation, pointA);
}

/* matrixA with its origin moved by x, y, z along its own axes */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_translateInLocalCoordinates(JNIEnv *env, jobject self,
                                                                                jobject matrixA, jdouble x,
                                                                                jdouble y, jdouble z)
{
    Matrix *tm = TM(self), *a = TM(matrixA);
    double local[3] = {x, y, z};
    transform(local, a, local, 1.0);
    copy(tm->m, a->m);
    memcpy(tm->t, local, sizeof(local));
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_setMatrix(JNIEnv *env, jobject self, jobject M)
{
    copy(TM(self)->m, RM(M)->m);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_setTranslation(JNIEnv *env, jobject self, jobject p)
{
    getPoint(env, p, TM(self)->t);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_setZeroTranslation(JNIEnv *env, jobject self)
{
    memset(TM(self)->t, 0, 3 * sizeof(double));
}

/* keeps the matrix part and sets the translation so that p maps to itself */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_setFixedPoint(JNIEnv *env, jobject self, jobject p)
{
    Matrix *tm = TM(self);
    setFromMatrixAndFixedPoint(env, tm, tm->m, p);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_setFromMatrixAndFixedPoint(JNIEnv *env, jobject self, jobject rm,
                                                                               jobject fixPointA)
{
    setFromMatrixAndFixedPoint(env, TM(self), RM(rm)->m, fixPointA);
}

/* for a rigid source: m = transpose(ms), t = -transpose(ms) ts */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_invertRigidBodyTransformation(JNIEnv *env, jobject self,
                                                                                  jobject sourcematrix)
{
    Matrix *tm = TM(self), *source = TM(sourcematrix);
    int i;
    transposeOf(tm->m, source->m);
    apply(tm->t, tm->m, source->t);
    for (i = 0; i < 3; i++)
        tm->t[i] = -tm->t[i];
}

/* m = inverse(ms), t = -inverse(ms) ts; false, this unchanged, when in is singular */
JNIEXPORT jboolean JNICALL Java_com_obtenix_dgn_TMatrix_inverseOf(JNIEnv *env, jobject self, jobject in)
{
    Matrix *tm = TM(self), *source = TM(in);
    double inv[3][3];
    int i;
    if (!inverse(inv, source->m))
        return JNI_FALSE;
    apply(tm->t, inv, source->t);
    for (i = 0; i < 3; i++)
        tm->t[i] = -tm->t[i];
    copy(tm->m, inv);
    return JNI_TRUE;
}

/* the point that this maps to input: result = inverse(m) (input - t); false when singular */
JNIEXPORT jboolean JNICALL Java_com_obtenix_dgn_TMatrix_solve(JNIEnv *env, jobject self, jobject input,
                                                             jobject result)
{
    Matrix *tm = TM(self);
    double inv[3][3], v[3];
    int i;
    if (!inverse(inv, tm->m))
        return JNI_FALSE;
    getPoint(env, input, v);
    for (i = 0; i < 3; i++)
        v[i] -= tm->t[i];
    apply(v, inv, v);
    setPoint(env, result, v);
    return JNI_TRUE;
}

/* Matrix followed by turns about the x, then y, then z axes: m = R ms, t = R ts */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_setFromPrincipleAxisRotations(JNIEnv *env, jobject self,
                                                                                  jobject matrix, jdouble x,
                                                                                  jdouble y, jdouble z)
{
    Matrix *tm = TM(self), *source = TM(matrix);
    double identityMatrix[3][3], rotation[3][3];
    identity(identityMatrix);
    principleAxisRotations(rotation, identityMatrix, x, y, z);
    transformProduct(tm, rotation, s_zero, source->m, source->t);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_getTranslation(JNIEnv *env, jobject self, jobject p)
{
    setPoint(env, p, TM(self)->t);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_getMatrix(JNIEnv *env, jobject self, jobject M)
{
    copy(RM(M)->m, TM(self)->m);
}

/* Point = vector + column `column` of the matrix part (the axis row `column` of the comment) */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_offsetPointByColumn(JNIEnv *env, jobject self, jobject Point,
                                                                        jobject vector, jint column)
{
    double v[3], c[3];
    int i;
    getPoint(env, vector, v);
    getColumn(c, TM(self)->m, (column % 3 + 3) % 3);
    for (i = 0; i < 3; i++)
        v[i] += c[i];
    setPoint(env, Point, v);
}

/* the origin and the origin plus each axis; setFrom4Points reads them back */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_get4Points(JNIEnv *env, jobject self, jobject p1, jobject p2,
                                                               jobject p3, jobject p4)
{
    Matrix *tm = TM(self);
    jobject points[3] = {p2, p3, p4};
    double c[3];
    int i, j;
    setPoint(env, p1, tm->t);
    for (j = 0; j < 3; j++)
    {
        getColumn(c, tm->m, j);
        for (i = 0; i < 3; i++)
            c[i] += tm->t[i];
        setPoint(env, points[j], c);
    }
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_getOriginAndVectors(JNIEnv *env, jobject self, jobject origin,
                                                                        jobject vectorA, jobject vectorB,
                                                                        jobject vectorC)
{
    Matrix *tm = TM(self);
    double c[3];
    setPoint(env, origin, tm->t);
    getColumn(c, tm->m, 0);
    setPoint(env, vectorA, c);
    getColumn(c, tm->m, 1);
    setPoint(env, vectorB, c);
    getColumn(c, tm->m, 2);
    setPoint(env, vectorC, c);
}

JNIEXPORT jboolean JNICALL Java_com_obtenix_dgn_TMatrix_isIdentity(JNIEnv *env, jobject self)
{
    Matrix *tm = TM(self);
    return isIdentity(tm->m) && length(tm->t) <= SMALL ? JNI_TRUE : JNI_FALSE;
}

/* the matrix part is a rotation; the translation may be anything */
JNIEXPORT jboolean JNICALL Java_com_obtenix_dgn_TMatrix_isRigid(JNIEnv *env, jobject self)
{
    return isRigid(TM(self)->m) ? JNI_TRUE : JNI_FALSE;
}

/* true when everything maps into one plane; p gets that plane's unit normal */
JNIEXPORT jboolean JNICALL Java_com_obtenix_dgn_TMatrix_isPlanar(JNIEnv *env, jobject self, jobject p)
{
    double n[3];
    if (!isPlanar(TM(self)->m, n))
        return JNI_FALSE;
    setPoint(env, p, n);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_setFromOriginAndVectors(JNIEnv *env, jobject self, jobject origin,
                                                                            jobject vectorA, jobject vectorB,
                                                                            jobject vectorC)
{
    Matrix *tm = TM(self);
    double c[3];
    getPoint(env, origin, tm->t);
    getPoint(env, vectorA, c);
    setColumn(tm->m, 0, c);
    getPoint(env, vectorB, c);
    setColumn(tm->m, 1, c);
    getPoint(env, vectorC, c);
    setColumn(tm->m, 2, c);
}

/* origin point0; axes from point0 to point1, point2 and point3 */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_setFrom4Points(JNIEnv *env, jobject self, jobject point0,
                                                                   jobject point1, jobject point2, jobject point3)
{
    Matrix *tm = TM(self);
    jobject points[3] = {point1, point2, point3};
    double c[3];
    int i, j;
    getPoint(env, point0, tm->t);
    for (j = 0; j < 3; j++)
    {
        getPoint(env, points[j], c);
        for (i = 0; i < 3; i++)
            c[i] -= tm->t[i];
        setColumn(tm->m, j, c);
    }
}

/* origin point0, unit x axis towards point1, point2 in the xy plane (y side), z = x cross y */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_setFromPlaneOf3Points(JNIEnv *env, jobject self, jobject point0,
                                                                          jobject point1, jobject point2)
{
    Matrix *tm = TM(self);
    double o[3], x[3], y[3];
    int i;
    getPoint(env, point0, o);
    getPoint(env, point1, x);
    getPoint(env, point2, y);
    for (i = 0; i < 3; i++)
    {
        x[i] -= o[i];
        y[i] -= o[i];
    }
    frameFrom2Vectors(tm->m, x, y);
    memcpy(tm->t, o, sizeof(o));
}

/*
 * Origin pOrigin, axis iXYZAxis along the ray and the other two across it (the plane normal to the
 * line). The ray axis is a unit vector, or for a perspective view the ray vector itself, whose
 * length is the distance to the eye.
 */
JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_setFromPlaneNormalToLine(JNIEnv *env, jobject self,
                                                                             jobject pOrigin, jobject pDirection,
                                                                             jint iXYZAxis, jboolean isPerspective)
{
    Matrix *tm = TM(self);
    double d[3];
    getPoint(env, pDirection, d);
    frameFrom1Vector(tm->m, d, iXYZAxis, !isPerspective);
    getPoint(env, pOrigin, tm->t);
}

JNIEXPORT void JNICALL Java_com_obtenix_dgn_TMatrix_setFrom__Lcom_obtenix_dgn_TMatrix_2(JNIEnv *env, jobject self,
                                                                                       jobject mOther)
{
    Matrix *tm = TM(self), *other = TM(mOther);
    copy(tm->m, other->m);
    memcpy(tm->t, other->t, sizeof(tm->t));
}
