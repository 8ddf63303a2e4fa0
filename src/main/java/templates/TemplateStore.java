package templates;

/**
 * The store of parsed templates handed to TemplateParser through TemplateContext; the parsers call none of its members.
 */
public interface TemplateStore<T> {
}
