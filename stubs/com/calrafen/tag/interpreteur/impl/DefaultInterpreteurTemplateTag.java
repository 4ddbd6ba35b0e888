// Stand-in for the host's DefaultInterpreteurTemplateTag: a tag interpreter that renders a JSP
// template (bean property "template", a path in the webapp).
package com.calrafen.tag.interpreteur.impl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public abstract class DefaultInterpreteurTemplateTag extends AbstractInterpreteurTag {

    private String template;

    public void setTemplate(String template) {
        this.template = template;
    }

    /** Includes the template into a captured writer and returns what it wrote. */
    public String getOutputJsp(Writer out, ServletContext servletContext, HttpServletRequest request, HttpServletResponse response) throws Exception {
        CharArrayWriter sortie = new CharArrayWriter();
        PrintWriter writer = new PrintWriter(sortie);
        servletContext.getRequestDispatcher(template).include(request, new HttpServletResponseWrapper(response) {
            @Override
            public PrintWriter getWriter() {
                return writer;
            }
        });
        writer.flush();
        return sortie.toString();
    }
}
