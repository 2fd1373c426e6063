/*
 * Stand-in for the host VM's native debug library (com_obtenix_sys_debug).
 *
 * The real library is the debuggee's protocol engine inside the host VM, which is not rebuilt here.
 * The debugger client loads it only through Debug's static block when it reads Debug.s_port, and
 * calls none of its natives, so this stand-in holds none: it only lets the library load.
 */
#include <jni.h>
