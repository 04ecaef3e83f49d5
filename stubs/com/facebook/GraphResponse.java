// Stand-in for the Facebook SDK (com.facebook), which is not served here: the reply to a Graph request
// (here always a failed one; the app reads only the object handed beside it).
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
