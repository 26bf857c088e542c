UPDATE HBRConfig SET ConfigValue = '10' WHERE ConfigKey = 'DB Version'
;
