/*
 * Plain stand-in for Windows' dwmapi, built into libdwmapi.so for JNA on Linux: DwmSetWindowAttribute remembers
 * each value per window and attribute and prints it; DwmGetWindowAttribute gives a remembered value back.
 */
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

#define S_OK 0L
#define E_INVALIDARG ((long) (int32_t) 0x80070057)
#define E_OUTOFMEMORY ((long) (int32_t) 0x8007000E)
#define CAPACITY 256

static struct {
    void *window;
    unsigned attribute;
    uintptr_t value;
} values[CAPACITY];
static int count;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The slot of window and attribute, a new one when create is set and there is room; -1 otherwise. */
static int slot(void *window, unsigned attribute, int create) {
    for (int i = 0; i < count; i++) {
        if (values[i].window == window && values[i].attribute == attribute) {
            return i;
        }
    }
    if (!create || count == CAPACITY) {
        return -1;
    }
    values[count].window = window;
    values[count].attribute = attribute;
    return count++;
}

long DwmSetWindowAttribute(void *window, unsigned attribute, const void *value, unsigned long size) {
    if (!window || !value || size > sizeof(uintptr_t)) {
        return E_INVALIDARG;
    }
    uintptr_t number = 0;
    memcpy(&number, value, size);
    pthread_mutex_lock(&lock);
    int i = slot(window, attribute, 1);
    if (i >= 0) {
        values[i].value = number;
    }
    pthread_mutex_unlock(&lock);
    if (i < 0) {
        return E_OUTOFMEMORY;
    }
    printf("DwmSetWindowAttribute: window 0x%lx, attribute %u, value %lu\n",
            (unsigned long) (uintptr_t) window, attribute, (unsigned long) number);
    fflush(stdout);
    return S_OK;
}

long DwmGetWindowAttribute(void *window, unsigned attribute, void *value, unsigned size) {
    if (!value || size > sizeof(uintptr_t)) {
        return E_INVALIDARG;
    }
    pthread_mutex_lock(&lock);
    int i = slot(window, attribute, 0);
    if (i >= 0) {
        memcpy(value, &values[i].value, size);
    }
    pthread_mutex_unlock(&lock);
    return i >= 0 ? S_OK : E_INVALIDARG;
}
