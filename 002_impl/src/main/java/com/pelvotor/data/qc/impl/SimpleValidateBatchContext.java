/*
 * Whole-batch validation context holding global variables, all rule sets, entity priorities, the
 * entity-field pairs whose values are cached, and the enabled service options. It also holds a
 * cache manager, a validator wrapper and, only when TIMED_VALIDATOR is on, a concurrent
 * per-validator timing map. The Builder collects values into Guava immutable collections and, in
 * build, hands the finished option set to a provider function that returns the cache manager and
 * wrapper. validateContextBuilder derives single-record contexts seeded with the global variables,
 * and close shuts the context and its cache manager once.
 */
package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.IntactRuleSet;
import com.pelvotor.data.qc.api.Rule;
import com.pelvotor.data.qc.api.RuleSet;
import com.pelvotor.data.qc.api.RuleSets;
import com.pelvotor.data.qc.api.ValidateBatchContext;
import com.pelvotor.data.qc.api.ValidateBatchService;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.impl.value.cache.CacheManager;
import com.pelvotor.data.qc.impl.value.timed.TimedContext;
import com.pelvotor.data.qc.impl.value.wrapper.ValidatorWrapper;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Contract;

/**
 * Instances come only from the nested Builder, because the constructor is private.
 */
final class SimpleValidateBatchContext extends BaseValidateContext implements ValidateBatchContext {

  // 所有规则集合
  private final RuleSets ruleSets;

  // 实体优先级
  private final Map<String, Integer> entityPriority;

  // 需要缓存的entity-field数据
  private final SetMultimap<String, String> cachedEntityFields;

  // (全量)校验服务-选项
  private final Set<ValidateBatchService.Option> options;

  // 校验器值的缓存管理器
  private final CacheManager cacheManager;
  // 校验器包装器
  private final ValidatorWrapper validatorWrapper;
  // 校验器耗时信息字典，未开启TIMED_VALIDATOR选项时为null
  @Nullable
  private final Map<Validator, TimedContext> timedMap;

  // 本校验上下文是否已关闭
  private volatile boolean closed;

  /**
   * 使用构建好的上下文内容初始化
   * @param ruleSets              所有校验规则集合
   * @param context               全局上下文变量
   * @param entityPriority        实体优先级
   * @param cachedEntityFields    需要缓存值的实体-字段
   * @param options               校验服务选项
   * @param cacheManager          校验器值的缓存管理器
   * @param validatorWrapper      校验器包装器
   * @param timedMap              校验器耗时信息字典，可为null
   */
  @Contract(pure = true)
  private SimpleValidateBatchContext(RuleSets ruleSets,
                                     Map<String, Object> context,
                                     Map<String, Integer> entityPriority,
                                     SetMultimap<String, String> cachedEntityFields,
                                     Set<ValidateBatchService.Option> options,
                                     CacheManager cacheManager,
                                     ValidatorWrapper validatorWrapper,
                                     @Nullable Map<Validator, TimedContext> timedMap) {
    // super copies the variables into an immutable map; the other collections are stored as given,
    // and the Builder supplies them already immutable.
    super(context);
    this.ruleSets = ruleSets;
    this.entityPriority = entityPriority;
    this.cachedEntityFields = cachedEntityFields;
    this.options = options;
    this.cacheManager = cacheManager;
    this.validatorWrapper = validatorWrapper;
    this.timedMap = timedMap;
  }

  /**
   * 返回一个针对指定的{@link RuleSet}的{@link ValidateContext}{@linkplain ValidateContext.Builder},
   * 其校验上下文内容对应本{@link ValidateBatchContext}的全局变量。
   */
  @Override
  public ValidateContext.Builder validateContextBuilder(RuleSet ruleSet) {
    // The new builder starts with every global variable of this batch, and an IntactRuleSet
    // argument is first unwrapped to its RuleSet view.
    return MapValidateContext.builder(ruleSet).context(context);
  }

  @Override
  public IntactRuleSet getIntactRuleSet(String ruleSetId) {
    return ruleSets.getIntactRuleSet(ruleSetId);
  }

  public RuleSet getRuleSet(String ruleSetId) {
    return ruleSets.getRuleSet(ruleSetId);
  }

  public List<Rule> getRules(String ruleSetId) {
    return ruleSets.getRules(ruleSetId);
  }

  @Override
  @Contract(pure = true)
  public Map<String, Integer> getEntityPriority() {
    return entityPriority;
  }

  @Override
  @Contract(pure = true)
  public SetMultimap<String, String> getCachedEntityFields() {
    return cachedEntityFields;
  }

  @Contract(pure = true)
  public Set<ValidateBatchService.Option> getOptions() {
    return options;
  }

  @Override
  @Contract(pure = true)
  public boolean isOptionOn(ValidateBatchService.Option option) {
    return options.contains(option);
  }

  @Contract(pure = true)
  CacheManager getCacheManager() {
    return cacheManager;
  }

  @Contract(pure = true)
  ValidatorWrapper getValidatorWrapper() {
    return validatorWrapper;
  }

  @Nullable
  @Contract(pure = true)
  Map<Validator, TimedContext> getTimedMap() {
    // Null unless TIMED_VALIDATOR was among the options when the context was built, so callers
    // must check before use.
    return timedMap;
  }

  @Override
  public boolean isClosed() {
    return closed;
  }

  /**
   * 关闭本上下文并关闭其{@link CacheManager}，重复调用时不再处理。
   */
  @Override
  public void close() {
    // The unlocked volatile read lets calls after closing skip the lock; the second check inside
    // the lock ensures only one thread sets the flag and closes the cache manager when several
    // call close at once.
    if (!closed) {
      synchronized (this) {
        if (!closed) {
          // The flag is set before cacheManager.close runs, so if that call throws, the context
          // still reports closed and a later close does not retry.
          closed = true;
          cacheManager.close();
          return;
        }
      }
    }
  }

  /**
   * 全量校验上下文的构建器；构建时由{@link #provider}根据选项提供{@link CacheManager}与{@link ValidatorWrapper}。
   */
  static class Builder implements ValidateBatchContext.Builder {

    private final RuleSets ruleSets;
    /**
     * Given the final option set, returns the cache manager on the left and the validator wrapper
     * on the right for the new context.
     */
    private final Function<Set<ValidateBatchService.Option>, Pair<CacheManager, ValidatorWrapper>> provider;

    private final ImmutableMap.Builder<String, Object> context = ImmutableMap.builder();
    /**
     * Each entity may get a priority only once; a second put for the same entity makes build throw
     * IllegalArgumentException.
     */
    private final ImmutableMap.Builder<String, Integer> entityPriority = ImmutableMap.builder();
    /**
     * A set multimap keeps each entity-field pair once, so repeated pairs collapse.
     */
    private final ImmutableSetMultimap.Builder<String, String> cachedEntityFields = ImmutableSetMultimap.builder();
    /**
     * Options added more than once are kept once.
     */
    private final ImmutableSet.Builder<ValidateBatchService.Option> options = ImmutableSet.builder();

    Builder(RuleSets ruleSets, Function<Set<ValidateBatchService.Option>, Pair<CacheManager, ValidatorWrapper>> provider) {
      this.ruleSets = ruleSets;
      this.provider = provider;
    }

    public ValidateBatchContext build() {
      Set<ValidateBatchService.Option> optionSet = options.build();
      // The provider is called on each build, and each resulting context closes the cache manager
      // it received.
      Pair<CacheManager, ValidatorWrapper> result = provider.apply(optionSet);
      CacheManager cacheManager = result.getLeft();
      ValidatorWrapper validatorWrapper = result.getRight();
      // Options {} give a null map, while {TIMED_VALIDATOR} give an empty ConcurrentHashMap that
      // several threads can update concurrently.
      Map<Validator, TimedContext> timedMap = optionSet.contains(ValidateBatchService.Option.TIMED_VALIDATOR) ? new ConcurrentHashMap<>() : null;
      return new SimpleValidateBatchContext(
          ruleSets,
          context.build(),
          entityPriority.build(),
          cachedEntityFields.build(),
          optionSet,
          cacheManager,
          validatorWrapper,
          timedMap
      );
    }

    @Override
    public SimpleValidateBatchContext.Builder context(String key, @Nullable Object value) {
      // Null values are dropped before they reach ImmutableMap.Builder, which throws on null.
      if (value != null) {
        context.put(key, value);
      }
      return this;
    }

    @Override
    public SimpleValidateBatchContext.Builder entityPriority(String entity, int priority) {
      entityPriority.put(entity, priority);
      return this;
    }

    @Override
    public SimpleValidateBatchContext.Builder cachedEntityField(String entity, String field) {
      cachedEntityFields.put(entity, field);
      return this;
    }

    @Override
    public SimpleValidateBatchContext.Builder cachedEntityFields(String entity, Collection<String> fields) {
      // An empty collection adds nothing, and fields repeated for the same entity collapse in the
      // set multimap.
      cachedEntityFields.putAll(entity, fields);
      return this;
    }

    @Override
    public SimpleValidateBatchContext.Builder cachedEntityFields(Multimap<String, String> entityFields) {
      cachedEntityFields.putAll(entityFields);
      return this;
    }

    @Override
    public SimpleValidateBatchContext.Builder option(ValidateBatchService.Option option) {
      options.add(option);
      return this;
    }

    @Override
    public SimpleValidateBatchContext.Builder options(Collection<ValidateBatchService.Option> options) {
      this.options.addAll(options);
      return this;
    }
  }
}
