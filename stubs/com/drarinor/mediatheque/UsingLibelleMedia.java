// Stand-in for the host's UsingLibelleMedia: an object that uses media under label codes.
package com.drarinor.mediatheque;

import com.jaldavex.jtf.exception.ErreurApplicative;

import java.util.List;

public interface UsingLibelleMedia {

    List<String> getCodesLibelleMedia();

    /** Refuses the deletion of a media that the object uses. */
    void checkCodesLibelleMedia(long idMedia) throws ErreurApplicative;
}
