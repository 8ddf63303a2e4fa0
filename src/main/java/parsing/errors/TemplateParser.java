/*
 * Builds a JSON-convertible result from a JSON object, given a template context.
 */
package parsing.errors;

import org.json.JSONObject;

public interface TemplateParser<T extends JsonConvertible> {
    T parse(TemplateContext templateContext, JSONObject json);
}
