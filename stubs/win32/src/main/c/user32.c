/*
 * Plain stand-in for Windows' user32, built into libuser32.so for JNA on Linux: FindWindowW looks a top-level
 * window up by its exact title on the X display ($DISPLAY); ShowWindow prints its command.
 */
#include <locale.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <wchar.h>
#include <xcb/xcb.h>

static xcb_atom_t atom(xcb_connection_t *c, const char *name) {
    xcb_intern_atom_reply_t *reply = xcb_intern_atom_reply(c, xcb_intern_atom(c, 0, strlen(name), name), NULL);
    xcb_atom_t result = reply ? reply->atom : XCB_ATOM_NONE;
    free(reply);
    return result;
}

static int has_title(xcb_connection_t *c, xcb_window_t window, xcb_atom_t property, const char *title) {
    xcb_get_property_reply_t *reply = xcb_get_property_reply(c,
            xcb_get_property(c, 0, window, property, XCB_GET_PROPERTY_TYPE_ANY, 0, 1024), NULL);
    size_t length = strlen(title);
    int match = reply && xcb_get_property_value_length(reply) == (int) length
            && memcmp(xcb_get_property_value(reply), title, length) == 0;
    free(reply);
    return match;
}

/* The child of parent titled title by _NET_WM_NAME or WM_NAME, looking depth levels further down; 0 if none. */
static xcb_window_t search(xcb_connection_t *c, xcb_window_t parent, int depth, xcb_atom_t net_wm_name, const char *title) {
    xcb_query_tree_reply_t *tree = xcb_query_tree_reply(c, xcb_query_tree(c, parent), NULL);
    xcb_window_t found = 0;
    if (!tree) {
        return 0;
    }
    xcb_window_t *children = xcb_query_tree_children(tree);
    for (int i = 0; i < xcb_query_tree_children_length(tree) && !found; i++) {
        if (has_title(c, children[i], net_wm_name, title) || has_title(c, children[i], XCB_ATOM_WM_NAME, title)) {
            found = children[i];
        } else if (depth > 0) {
            found = search(c, children[i], depth - 1, net_wm_name, title);
        }
    }
    free(tree);
    return found;
}

void *FindWindowW(const wchar_t *class_name, const wchar_t *title) {
    if (!title) {
        return NULL;
    }
    char utf8[4 * wcslen(title) + 1];
    locale_t utf8_locale = newlocale(LC_CTYPE_MASK, "C.UTF-8", (locale_t) 0);
    locale_t previous = uselocale(utf8_locale);
    size_t converted = wcstombs(utf8, title, sizeof utf8);
    uselocale(previous);
    freelocale(utf8_locale);
    if (converted == (size_t) -1) {
        return NULL;
    }

    xcb_connection_t *c = xcb_connect(NULL, NULL);
    xcb_window_t found = 0;
    if (!xcb_connection_has_error(c)) {
        found = search(c, xcb_setup_roots_iterator(xcb_get_setup(c)).data->root, 1, atom(c, "_NET_WM_NAME"), utf8);
    }
    xcb_disconnect(c);
    return (void *) (uintptr_t) found;
}

int ShowWindow(void *window, int command) {
    printf("ShowWindow: window 0x%lx, command %d\n", (unsigned long) (uintptr_t) window, command);
    fflush(stdout);
    return 1;
}
