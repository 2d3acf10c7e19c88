// Stand-in for the maker's ads and app-parameters service com.jalvotra.mypubli (not served by any
// reachable registry): the callback an activity implements to hear from AppParams.
package com.jalvotra.mypubli.jdk;

public interface PubliInterface {
    void onHandle(AppParams builder, String action, String data);
}
