/*
 * Supplies parsers with an error handler and a store of template parsers.
 */
package parsing.errors;

import templates.TemplateStore;

public interface TemplateContext {
    ErrorHandler getErrorHandler();

    TemplateStore<TemplateParser<?>> getTemplates();
}
